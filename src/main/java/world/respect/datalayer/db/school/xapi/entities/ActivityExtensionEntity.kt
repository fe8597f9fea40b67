package world.respect.datalayer.db.school.xapi.entities

import androidx.room.Entity

/**
 * @property aeeJson the extension's value as JSON text
 */
@Entity(primaryKeys = ["aeeActivityUid", "aeeKey"])
data class ActivityExtensionEntity(
    val aeeActivityUid: Long,
    val aeeKey: String,
    val aeeJson: String,
)
