package world.respect.datalayer.shared

import kotlin.time.Instant

/**
 * @property lastModified when the model was last changed
 * @property stored when this server stored it
 */
interface ModelWithTimes {
    val lastModified: Instant
    val stored: Instant
}

/**
 * Latest stored time in the list, or null when the list is empty.
 */
fun List<ModelWithTimes>.maxLastStoredOrNull(): Instant? = maxOfOrNull { it.stored }
