package world.respect.datalayer.db.school.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Instant

/**
 * @property saUid the manifest URL as a number (UidNumberMapper)
 */
@Entity
data class SchoolAppEntity(
    @PrimaryKey
    val saUid: Long,
    val saAppManifestUrl: String,
    val saLastModified: Instant,
    val saStored: Instant,
)
