/*
 * Serves the school directory from a JSON file. Each lookup reads and parses the whole file on the
 * IO dispatcher, then returns the first entry whose scheme and authority match the given URL, or
 * NOT_FOUND.
 */
package world.respect.datalayer.respect

import io.ktor.http.Url
import io.ktor.http.protocolWithAuthority
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import world.respect.datalayer.RespectAppDataSource
import world.respect.datalayer.respect.model.SchoolDirectoryEntry
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState

/**
 * Reads the school directory from a JSON file holding a list of SchoolDirectoryEntry.
 */
class RespectAppDataSourceFile(
    directoryFile: File,
    json: Json,
) : RespectAppDataSource {

    /**
     * Shares the directory file and Json instance given to the constructor.
     */
    override val schoolDirectoryEntryDataSource = SchoolDirectoryEntryDataSourceFile(directoryFile, json)

}

class SchoolDirectoryEntryDataSourceFile(
    private val directoryFile: File,
    private val json: Json,
) : SchoolDirectoryEntryDataSource {

    /**
     * The file is read again on every call, so edits to it show up on the next lookup.
     */
    override suspend fun getSchoolDirectoryEntryByUrl(baseUrl: Url): DataLoadState<SchoolDirectoryEntry> {
        // A missing file or text that does not parse throws here instead of returning a
        // NoDataLoadedState.
        val entries = withContext(Dispatchers.IO) {
            json.decodeFromString<List<SchoolDirectoryEntry>>(directoryFile.readText())
        }
        val entry = entries.firstOrNull {
            // Path and query are not compared, so any URL on the school's scheme and host matches
            // it. When several entries match, the first in the file wins.
            it.baseUrl.protocolWithAuthority == baseUrl.protocolWithAuthority
        } ?: return NoDataLoadedState(NoDataLoadedState.Reason.NOT_FOUND)

        // The entry's own lastModified becomes the load's metadata.
        return DataReadyState(entry, DataLoadMetaInfo(lastModified = entry.lastModified))
    }

}
