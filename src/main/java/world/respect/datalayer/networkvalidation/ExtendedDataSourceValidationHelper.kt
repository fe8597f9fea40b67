package world.respect.datalayer.networkvalidation

import world.respect.lib.dataloadstate.DataLoadMetaInfo

/**
 * Keeps the validation info (etag, last-modified) of a remote load, handed in by the caller.
 */
interface ExtendedDataSourceValidationHelper {

    /**
     * The caller provides the meta info, such as the etag and last-modified.
     */
    suspend fun updateValidationInfo(metaInfo: DataLoadMetaInfo)

}
