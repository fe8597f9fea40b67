package world.respect.datalayer.shared

/**
 * A data source that keeps its models in local storage.
 */
interface LocalModelDataSource<T> {

    /**
     * Writes the given models to local storage; suspends while it does.
     */
    suspend fun updateLocal(list: List<T>)

}
