/*
 * Converts Instants to and from epoch milliseconds for Room.
 */
package world.respect.datalayer.db.shared

import androidx.room.TypeConverter
import kotlin.time.Instant

/**
 * Stores an Instant as epoch milliseconds.
 */
class SharedConverters {

    /**
     * Null stays null. Anything finer than a millisecond is dropped.
     */
    @TypeConverter
    fun fromInstant(instant: Instant?): Long? = instant?.toEpochMilliseconds()

    /**
     * Null stays null, so nullable Instant columns work.
     */
    @TypeConverter
    fun toInstant(epochMillis: Long?): Instant? = epochMillis?.let { Instant.fromEpochMilliseconds(it) }

}
