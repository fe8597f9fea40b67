package world.respect.datalayer.respect

import io.ktor.http.Url
import world.respect.datalayer.respect.model.SchoolDirectoryEntry
import world.respect.lib.dataloadstate.DataLoadState

/**
 * Looks up a school in the directory by the URL it is served at.
 */
interface SchoolDirectoryEntryDataSource {

    /**
     * The school served at baseUrl (scheme, host and port), or NoDataLoadedState(NOT_FOUND).
     */
    suspend fun getSchoolDirectoryEntryByUrl(baseUrl: Url): DataLoadState<SchoolDirectoryEntry>

}
