/*
 * Serves GET and POST handlers at "schoolappsetup" that read and write school apps through a data
 * source resolved for each call, by default from the caller's account scope. GET loads one
 * offset/limit page from the paging source and adds consistency, total-count and last-modified
 * headers. It answers 304 when the request's if-modified-since check passes. POST stores a
 * received list and answers 204.
 */
package world.respect.server.routes.school.respect

import androidx.paging.PagingSource

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf
import kotlin.time.Clock

import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.school.SchoolAppDataSource
import world.respect.datalayer.school.model.SchoolApp
import world.respect.datalayer.shared.ModelWithTimes
import world.respect.datalayer.shared.maxLastStoredOrNull
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.server.util.ext.lastModified
import world.respect.server.util.ext.offsetLimitPagingLoadParams
import world.respect.server.util.ext.requireAccountScope
import world.respect.server.util.ext.validateIfNotModifiedSince

fun Route.SchoolAppRoute(
    schoolDataSource: (ApplicationCall) -> SchoolDataSource = { call ->
        call.requireAccountScope().get()
    }
){
    get("schoolappsetup"){
        // The body depends on the caller's account, so shared caches must key on Authorization.
        call.response.header(HttpHeaders.Vary, HttpHeaders.Authorization)
        val loadParams = call.request.queryParameters.offsetLimitPagingLoadParams()
        val result = schoolDataSource(call).schoolAppDataSource.listAsPagingSource(
            DataLoadParams(),
            SchoolAppDataSource.GetListParams.fromParams(call.request.queryParameters)
        )()
        // Taken before the page loads, so X-Consistent-Through never names a time later than the
        // read.
        val consistentThrough = Clock.System.now()

        when(val loadResult = result.load(loadParams)) {
            is PagingSource.LoadResult.Error -> {
                // Load failures are rethrown for Ktor's error handling instead of becoming a
                // response here.
                throw loadResult.throwable
            }
            is PagingSource.LoadResult.Invalid -> {
                call.respond(HttpStatusCode.BadRequest)
            }
            is PagingSource.LoadResult.Page<*, *> -> {
                val unwrappedList = loadResult.data as List<SchoolApp>
                // Only lists of ModelWithTimes can provide a last-modified time
                val responseList = if(unwrappedList.firstOrNull() is ModelWithTimes) {
                    unwrappedList as List<ModelWithTimes>
                }else {
                    null
                }

                call.response.header("X-Consistent-Through", consistentThrough.toString())

                if(loadResult.itemsBefore != PagingSource.LoadResult.Page.COUNT_UNDEFINED
                    && loadResult.itemsAfter != PagingSource.LoadResult.Page.COUNT_UNDEFINED
                ){
                    // For example, 20 items before, 35 after and a 10-item page gives a total of
                    // 65.
                    val size = loadResult.itemsBefore + loadResult.itemsAfter + loadResult.data.size

                    call.response.header("X-Total-Count", size)
                }

                val lastModifiedVal = responseList?.maxLastStoredOrNull()
                if(lastModifiedVal != null) {
                    call.response.lastModified(lastModifiedVal)
                }

                // A 304 needs a known last-modified time; without one the full list is always
                // sent.
                if(lastModifiedVal != null && call.request.validateIfNotModifiedSince(lastModifiedVal)) {
                    call.respond(HttpStatusCode.NotModified)
                }else{
                    call.respond(unwrappedList, TypeInfo(List::class, typeOf<List<SchoolApp>>()))
                }
            }
        }
    }

    post("schoolappsetup"){
        val schoolAppDataSource = schoolDataSource(call).schoolAppDataSource
        // A null body fails as an unconvertible-content error rather than storing nothing.
        val newList = call.receiveNullable<List<SchoolApp>>()
            ?: throw CannotTransformContentToTypeException(typeOf<List<SchoolApp>>())
        schoolAppDataSource.store(
            list = newList
        )
        call.respond(HttpStatusCode.NoContent)
    }
}
