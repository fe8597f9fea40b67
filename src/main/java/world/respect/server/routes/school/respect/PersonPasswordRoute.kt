/*
 * Serves a "personpassword" HTTP endpoint that reads and writes person passwords through a school
 * data source resolved for each call. GET lists passwords filtered by the query parameters and
 * copies the result's cache metadata into response headers. It then answers 304 to a matching
 * conditional request, or else maps the load state to a body, 404 or 503. POST stores a received
 * list and returns 204.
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
import world.respect.datalayer.school.PersonPasswordDataSource
import world.respect.datalayer.school.model.PersonPassword
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.dataloadstate.ext.lastModifiedForHttpResponseHeader
import world.respect.server.util.ext.requireAccountScope
import world.respect.server.util.ext.validateIfNotModifiedSince

/**
 * The resolver defaults to a source taken from the caller's account scope; callers may pass
 * another function to supply a different source.
 */
fun Route.PersonPasswordRoute(
    schoolDataSource: (ApplicationCall) -> SchoolDataSource = {
        it.requireAccountScope().get<SchoolDataSource>()
    },
) {
    get("personpassword") {
        val personPasswordDataSource = schoolDataSource(call).personPasswordDataSource

        val dataLoadState = personPasswordDataSource.listAll(
            PersonPasswordDataSource.GetListParams.fromParams(call.request.queryParameters)
        )

        dataLoadState.metaInfo.etag?.also {
            call.response.header(HttpHeaders.ETag, it)
        }

        // The same millisecond value is sent as an HTTP date here and reused below for the
        // If-Modified-Since check.
        val lastModTimeStamp = dataLoadState.lastModifiedForHttpResponseHeader()
        lastModTimeStamp?.also {
            call.response.header(
                HttpHeaders.LastModified,
                GMTDate(it).toHttpDate()
            )
        }

        dataLoadState.metaInfo.consistentThrough?.also {
            call.response.header(
                "X-Consistent-Through",
                it.toString()
            )
        }

        dataLoadState.metaInfo.permissionsLastModified?.also {
            call.response.header(
                "X-Permissions-Last-Modified",
                it.toString()
            )
        }

        // All headers are set before a status is chosen, so they also accompany 304 replies. The
        // If-Modified-Since check runs first, and the ETag is compared only when it does not yield
        // 304.
        if(lastModTimeStamp != null
            && call.request.validateIfNotModifiedSince(
                Instant.fromEpochMilliseconds(lastModTimeStamp))
        ) {
            call.respond(HttpStatusCode.NotModified)
        }else if(
            call.request.headers[HttpHeaders.IfNoneMatch] != null &&
            call.request.headers[HttpHeaders.IfNoneMatch] ==
                    dataLoadState.metaInfo.etag
        ) {
            // Reached when If-None-Match equals the etag as a plain string. A missing etag never
            // matches because the header must be non-null.
            call.respond(HttpStatusCode.NotModified)
        }else if(dataLoadState is DataReadyState) {
            call.respond(dataLoadState.data)
        }else if(
            dataLoadState is NoDataLoadedState &&
                dataLoadState.reason == NoDataLoadedState.Reason.NOT_FOUND
        ) {
            call.respond(HttpStatusCode.NotFound)
        }else {
            // Any other load state ends as 503.
            call.respond(HttpStatusCode.ServiceUnavailable)
        }
    }

    post("personpassword") {
        val source = schoolDataSource(call).personPasswordDataSource
        // The body must deserialize as a list of PersonPassword, which is stored in one call
        // before an empty 204 reply.
        val list = call.receive<List<PersonPassword>>()
        source.store(list)
        call.respond(HttpStatusCode.NoContent)
    }
}
