/*
 * Serves a school's apps as offset-keyed pages and saves apps by manifest URL. Each page load runs
 * a count query and a page query with the same manifest URL filter, then derives itemsBefore,
 * itemsAfter and the neighbouring keys from the offset, total and page size. store keys rows by
 * the manifest URL's number, so saving a URL again replaces its row.
 */
package world.respect.datalayer.db.school

import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlin.time.Clock
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.db.school.entities.SchoolAppEntity
import world.respect.datalayer.school.SchoolAppDataSource
import world.respect.datalayer.school.model.SchoolApp
import world.respect.datalayer.shared.UidNumberMapper
import world.respect.lib.dataloadstate.DataLoadParams

class SchoolAppDataSourceDb(
    private val schoolDb: RespectSchoolDatabase,
    private val uidNumberMapper: UidNumberMapper,
) : SchoolAppDataSource {

    /**
     * The returned function builds a new PagingSource on each call.
     */
    override fun listAsPagingSource(
        loadParams: DataLoadParams,
        listParams: SchoolAppDataSource.GetListParams,
    ): () -> PagingSource<Int, SchoolApp> = {
        object : PagingSource<Int, SchoolApp>() {

            /**
             * The anchor position is an item index, which is also what the offset keys mean, so a
             * refresh reloads from about where the user was.
             */
            override fun getRefreshKey(state: PagingState<Int, SchoolApp>): Int? = state.anchorPosition

            override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SchoolApp> {
                val dao = schoolDb.getSchoolAppEntityDao()
                // A null key means the first load, which starts at offset 0.
                val offset = params.key ?: 0
                val total = dao.count(listParams.appManifestUrl)
                val items = dao.findPage(listParams.appManifestUrl, offset, params.loadSize).map {
                    SchoolApp(it.saAppManifestUrl, lastModified = it.saLastModified, stored = it.saStored)
                }
                // Example with 25 rows, offset 20 and loadSize 10: findPage returns 5 items,
                // itemsBefore is 20, itemsAfter is 25 - 20 - 5 = 0, so nextKey is null and prevKey
                // is 10. An offset past the end caps itemsBefore at the total and gives an empty
                // page.
                val itemsBefore = minOf(offset, total)
                val itemsAfter = total - itemsBefore - items.size

                // prevKey is clamped at 0. For example, offset 5 with loadSize 10 gives prevKey 0,
                // not -5.
                return LoadResult.Page(
                    data = items,
                    prevKey = if(offset > 0) maxOf(0, offset - params.loadSize) else null,
                    nextKey = if(itemsAfter > 0) offset + items.size else null,
                    itemsBefore = itemsBefore,
                    itemsAfter = itemsAfter,
                )
            }
        }
    }

    /**
     * All rows in one call get the same stored time.
     */
    override suspend fun store(list: List<SchoolApp>) {
        val now = Clock.System.now()
        schoolDb.getSchoolAppEntityDao().upsertAsync(
            list.map {
                // saUid is derived from the manifest URL, so two apps with the same URL share one
                // row.
                SchoolAppEntity(
                    saUid = uidNumberMapper(it.appManifestUrl),
                    saAppManifestUrl = it.appManifestUrl,
                    saLastModified = it.lastModified,
                    saStored = now,
                )
            }
        )
    }

}
