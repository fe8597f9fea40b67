package world.respect.datalayer

import world.respect.datalayer.respect.SchoolDirectoryEntryDataSource

/**
 * Data that is not part of any one school.
 */
interface RespectAppDataSource {

    /**
     * Directory data shared across schools, found by each school's base URL.
     */
    val schoolDirectoryEntryDataSource: SchoolDirectoryEntryDataSource

}
