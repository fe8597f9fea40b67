package world.respect.datalayer.school

import androidx.paging.PagingSource
import io.ktor.http.Parameters
import world.respect.datalayer.school.model.SchoolApp
import world.respect.lib.dataloadstate.DataLoadParams

interface SchoolAppDataSource {

    /**
     * @property appManifestUrl when not null, only the app with this manifest URL
     */
    data class GetListParams(
        val appManifestUrl: String? = null,
    ) {
        companion object {
            /**
             * Without an "appManifestUrl" parameter, the URL is null and every app is listed.
             */
            fun fromParams(params: Parameters) = GetListParams(appManifestUrl = params["appManifestUrl"])
        }
    }

    /**
     * A factory of paging sources keyed by offset, whose pages give itemsBefore and itemsAfter.
     */
    fun listAsPagingSource(
        loadParams: DataLoadParams,
        listParams: GetListParams,
    ): () -> PagingSource<Int, SchoolApp>

    /**
     * The database source replaces each stored time with the time of the call.
     */
    suspend fun store(list: List<SchoolApp>)

}
