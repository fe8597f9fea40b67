package world.respect.server.util.ext

import androidx.paging.PagingSource
import io.ktor.http.HttpHeaders
import io.ktor.http.Parameters
import io.ktor.http.fromHttpToGmtDate
import io.ktor.http.toHttpDate
import io.ktor.server.request.ApplicationRequest
import io.ktor.server.response.ApplicationResponse
import io.ktor.server.response.header
import io.ktor.util.date.GMTDate
import kotlin.time.Instant

/**
 * The page size used when the limit query parameter is missing or not a number.
 */
const val DEFAULT_PAGE_LIMIT = 100

/**
 * True when If-Modified-Since is present and lastModified, to the whole second, is not after it.
 */
fun ApplicationRequest.validateIfNotModifiedSince(lastModified: Instant): Boolean {
    // A missing or unparseable header counts as modified.
    val ifModifiedSince = headers[HttpHeaders.IfModifiedSince]?.let {
        runCatching { it.fromHttpToGmtDate() }.getOrNull()
    } ?: return false

    // HTTP dates carry whole seconds, so this compares seconds. A lastModified of 10:00:00.700
    // against a header of 10:00:00 is not modified.
    return lastModified.epochSeconds <= ifModifiedSince.timestamp / 1000
}

fun ApplicationResponse.lastModified(lastModified: Instant) {
    // The HTTP date drops the milliseconds.
    header(HttpHeaders.LastModified, GMTDate(lastModified.toEpochMilliseconds()).toHttpDate())
}

/**
 * Load params from the offset (default 0) and limit (default DEFAULT_PAGE_LIMIT) query parameters.
 */
fun Parameters.offsetLimitPagingLoadParams(): PagingSource.LoadParams<Int> =
    PagingSource.LoadParams.Refresh(
        key = this["offset"]?.toIntOrNull() ?: 0,
        loadSize = this["limit"]?.toIntOrNull() ?: DEFAULT_PAGE_LIMIT,
        placeholdersEnabled = false,
    )
