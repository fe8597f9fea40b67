/*
 * Serves GET and POST endpoints at "personpasskey" that read and write person passkeys through a
 * SchoolDataSource resolved for each call, by default from the call's account scope. GET loads
 * every passkey, copies the load state's caching and consistency metadata into response headers,
 * then answers 304, the list, 404 or 503. POST takes a list of passkeys from the request body and
 * stores it, answering 204.
 */
package world.respect.server.routes.school.respect

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.toHttpDate
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.util.date.GMTDate
import kotlin.time.Instant
import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.school.model.PersonPasskey
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.dataloadstate.ext.lastModifiedForHttpResponseHeader
import world.respect.server.util.ext.requireAccountScope
import world.respect.server.util.ext.validateIfNotModifiedSince

fun Route.PersonPasskeyRoute(
    schoolDataSource: (ApplicationCall) -> SchoolDataSource = { call: ApplicationCall ->
        call.requireAccountScope().get()
    },
) {
    get("personpasskey") {
        // The resolver runs once per request, so each call works against the data source of its
        // own account scope.
        val schoolDataSource = schoolDataSource(call)

        val dataLoadState = schoolDataSource.personPasskeyDataSource.listAll()

        // These headers are set before the status is chosen, so they go out with 304 and error
        // responses as well as with data.
        dataLoadState.metaInfo.etag?.also { etag ->
            call.response.header(HttpHeaders.ETag, etag)
        }

        val lastModTimeStamp = dataLoadState.lastModifiedForHttpResponseHeader()
        if(lastModTimeStamp != null) {
            // The timestamp is epoch milliseconds, the same value that is turned into an Instant
            // for the If-Modified-Since check.
            call.response.header(HttpHeaders.LastModified, GMTDate(lastModTimeStamp).toHttpDate())
        }

        dataLoadState.metaInfo.consistentThrough?.also { consistentThrough ->
            call.response.header("X-Consistent-Through", consistentThrough.toString())
        }
        dataLoadState.metaInfo.permissionsLastModified?.also { permissionsLastMod ->
            call.response.header("X-Permissions-Last-Modified", permissionsLastMod.toString())
        }

        // Conditional requests get 304 when the client already has the current version
        if(lastModTimeStamp != null && call.request.validateIfNotModifiedSince(Instant.fromEpochMilliseconds(lastModTimeStamp))){
            // The If-Modified-Since check is tried before the ETag comparison.
            call.respond(HttpStatusCode.NotModified)
        }else if(call.request.headers[HttpHeaders.IfNoneMatch] != null
            && call.request.headers[HttpHeaders.IfNoneMatch] == dataLoadState.metaInfo.etag
        ){
            // The non-null check keeps a request without If-None-Match from matching a state whose
            // etag is null.
            call.respond(HttpStatusCode.NotModified)
        }else if(dataLoadState is DataReadyState) {
            call.respond(dataLoadState.data)
        }else if(dataLoadState is NoDataLoadedState && dataLoadState.reason == NoDataLoadedState.Reason.NOT_FOUND) {
            call.respond(HttpStatusCode.NotFound)
        }else {
            // Any state that is neither ready nor a NOT_FOUND no-data state ends here.
            call.respond(HttpStatusCode.ServiceUnavailable)
        }
    }

    post("personpasskey") {
        val dataSource = schoolDataSource(call)
        val passkeyDataSource = dataSource.personPasskeyDataSource
        val passkeyList = call.receive<List<PersonPasskey>>()
        // The whole list goes to the data source in one call, and 204 is sent only after store
        // returns.
        passkeyDataSource.store(passkeyList)
        call.respond(HttpStatusCode.NoContent)
    }
}
