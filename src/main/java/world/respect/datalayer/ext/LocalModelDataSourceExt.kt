/*
 * Copies a remote load's data into local storage, wrapping a single item in a one-element list,
 * then records the response's validation metadata; nothing happens when the load holds no data.
 */
package world.respect.datalayer.ext

import world.respect.datalayer.networkvalidation.ExtendedDataSourceValidationHelper
import world.respect.datalayer.shared.LocalModelDataSource
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.ext.dataOrNull

suspend fun <T> LocalModelDataSource<T>.updateFromRemoteListIfNeeded(
    remoteLoad: DataLoadState<List<T>>,
    validationHelper: ExtendedDataSourceValidationHelper?
) {
    val remoteData = remoteLoad.dataOrNull() ?: return

    updateLocal(remoteData)

    // Metadata is saved only after the local write returns, and only for a DataReadyState; other
    // states that carry data still update local storage.
    if(validationHelper == null || remoteLoad !is DataReadyState)
        return

    validationHelper.updateValidationInfo(remoteLoad.metaInfo)
}

suspend fun <T> LocalModelDataSource<T>.updateFromRemoteIfNeeded(
    remoteLoad: DataLoadState<T>,
    validationHelper: ExtendedDataSourceValidationHelper?,
) {
    val remoteData = remoteLoad.dataOrNull() ?: return

    updateLocal(listOf(remoteData))

    if(validationHelper == null || remoteLoad !is DataReadyState)
        return

    validationHelper.updateValidationInfo(remoteLoad.metaInfo)
}
