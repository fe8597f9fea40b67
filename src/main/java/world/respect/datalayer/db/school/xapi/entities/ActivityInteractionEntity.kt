package world.respect.datalayer.db.school.xapi.entities

import androidx.room.Entity

/**
 * One interaction component (choice, scale, source, target or step) of an activity.
 *
 * @property aieProp the list the component is in, as the flag of its description property
 */
@Entity(primaryKeys = ["aieActivityUid", "aieProp", "aieId"])
data class ActivityInteractionEntity(
    val aieActivityUid: Long,
    val aieProp: Int,
    val aieId: String,
)
