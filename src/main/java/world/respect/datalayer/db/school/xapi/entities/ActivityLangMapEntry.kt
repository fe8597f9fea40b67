package world.respect.datalayer.db.school.xapi.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter

/**
 * One language's text of a language map of an activity.
 *
 * @property almeUid activity, property, interaction id and language as a number (UidNumberMapper)
 * @property almeInteractionId the component's id, null for the activity's own name and description
 * @property almeLastUsed epoch milliseconds
 */
@Entity
data class ActivityLangMapEntry(
    @PrimaryKey
    val almeUid: Long,
    val almeActivityUid: Long,
    val almeProperty: PropertyType,
    val almeInteractionId: String?,
    val almeLangCode: String,
    val almeValue: String,
    val almeLastUsed: Long,
) {

    /**
     * The flags are stored in the database and are part of almeUid and aieProp, so changing a flag
     * breaks existing rows.
     */
    enum class PropertyType(val flag: Int) {
        NAME(1), DESCRIPTION(2), CHOICE(3), SCALE(4), SOURCE(5), TARGET(6), STEP(7)
    }

    /**
     * Stores a PropertyType as its flag.
     */
    class PropertyTypeConverter {

        /**
         * Stored as the flag, not the enum name.
         */
        @TypeConverter
        fun fromPropertyType(type: PropertyType): Int = type.flag

        /**
         * An unknown flag throws NoSuchElementException.
         */
        @TypeConverter
        fun toPropertyType(flag: Int): PropertyType = PropertyType.entries.first { it.flag == flag }

    }
}
