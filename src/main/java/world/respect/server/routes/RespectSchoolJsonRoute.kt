/*
 * Registers a GET route that returns the school directory entry for the request's virtual host as
 * JSON, with HTTP caching support. The data source is looked up once, when the route is
 * registered, and every request reuses it. Each request first copies the load state's ETag,
 * last-modified, consistency and permissions metadata into response headers. It then picks one
 * response: 304, the entry body, 404 or 503.
 */
package world.respect.server.routes

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.toHttpDate
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.util.date.GMTDate
import kotlin.time.Instant
import org.koin.ktor.ext.getKoin
import world.respect.datalayer.RespectAppDataSource
import world.respect.datalayer.respect.model.SchoolDirectoryEntry
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.dataloadstate.ext.lastModifiedForHttpResponseHeader
import world.respect.server.util.ext.validateIfNotModifiedSince
import world.respect.server.util.ext.virtualHost

/**
 * Serve respect-school.json for the school matching the request's virtual host
 */
fun Route.getRespectSchoolJson(
    path: String
) {
    // This is resolved from the Koin root scope at registration time, not per request.
    val appDataSource: RespectAppDataSource = getKoin().scopeRegistry.rootScope.get()

    get(path) {
        val schoolDirectoryEntryDataSource = appDataSource.schoolDirectoryEntryDataSource
        val dataLoadState = schoolDirectoryEntryDataSource.getSchoolDirectoryEntryByUrl(
            baseUrl = call.virtualHost,
        )

        // Headers are set before the status is chosen, so 304 and error responses carry them too.
        dataLoadState.metaInfo.etag?.also {
            call.response.header(HttpHeaders.ETag, it)
        }

        // When this is null, Last-Modified is omitted and the If-Modified-Since check below is
        // skipped.
        val lastModTimestamp = dataLoadState.lastModifiedForHttpResponseHeader()

        lastModTimestamp?.also {
            call.response.header(HttpHeaders.LastModified, GMTDate(it).toHttpDate())
        }

        dataLoadState.metaInfo.consistentThrough?.also {
            call.response.header("X-Consistent-Through", it.toString())
        }

        dataLoadState.metaInfo.permissionsLastModified?.also {
            call.response.header("X-Permissions-Last-Modified", it.toString())
        }

        // The date check runs first, so a passing If-Modified-Since returns 304 without comparing
        // ETags.
        if(
            lastModTimestamp != null && call.request.validateIfNotModifiedSince(
                Instant.fromEpochMilliseconds(lastModTimestamp)
            )
        ) {
            call.respond(HttpStatusCode.NotModified)
        }else {
            val ifNoneMatchRequestHeader = call.request.headers[HttpHeaders.IfNoneMatch]

            // This is an exact string match, so a header listing several tags will not match.
            if(
                ifNoneMatchRequestHeader != null &&
                ifNoneMatchRequestHeader == dataLoadState.metaInfo.etag
            ) {
                call.respond(HttpStatusCode.NotModified)
            }else if(dataLoadState is DataReadyState) {
                call.respond<SchoolDirectoryEntry>(dataLoadState.data)
            }else if(
                dataLoadState is NoDataLoadedState &&
                dataLoadState.reason == NoDataLoadedState.Reason.NOT_FOUND
            ) {
                call.respond(HttpStatusCode.NotFound)
            }else {
                // Any state that is neither ready nor a NOT_FOUND NoDataLoadedState ends here.
                call.respond(HttpStatusCode.ServiceUnavailable)
            }
        }
    }
}
