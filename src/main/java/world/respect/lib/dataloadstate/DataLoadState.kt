package world.respect.lib.dataloadstate

import kotlin.time.Instant

/**
 * What a data source knows about the data it loaded. Each field is null when the data does not
 * give it.
 *
 * @property lastModified the time the data last changed, used for the Last-Modified header
 */
data class DataLoadMetaInfo(
    val etag: String? = null,
    val lastModified: Instant? = null,
    val consistentThrough: Instant? = null,
    val permissionsLastModified: Instant? = null,
)

/**
 * A load either holds data, as DataReadyState, or says why none came, as NoDataLoadedState. Both
 * always carry meta info.
 */
sealed class DataLoadState<T> {
    abstract val metaInfo: DataLoadMetaInfo
}

data class DataReadyState<T>(
    val data: T,
    override val metaInfo: DataLoadMetaInfo = DataLoadMetaInfo(),
) : DataLoadState<T>()

/**
 * No data, with the reason. Its metaInfo defaults to all nulls.
 */
data class NoDataLoadedState<T>(
    val reason: Reason,
    override val metaInfo: DataLoadMetaInfo = DataLoadMetaInfo(),
) : DataLoadState<T>() {

    enum class Reason { NOT_FOUND }

}

/**
 * Parameters for a load.
 */
class DataLoadParams
