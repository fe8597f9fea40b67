package world.respect.datalayer.db.school.xapi.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Instant

/**
 * @property actUid the activity's IRI as a number (UidNumberMapper)
 * @property actSignificantLastModified when the activity entity and its interactions were stored
 * @property actNonSignificantLastModified when its extensions were stored
 */
@Entity
data class ActivityEntity(
    @PrimaryKey
    val actUid: Long,
    val actIdIri: String,
    val actType: String?,
    val actMoreInfo: String?,
    val actInteractionType: String?,
    val actSignificantLastModified: Instant,
    val actNonSignificantLastModified: Instant,
)
