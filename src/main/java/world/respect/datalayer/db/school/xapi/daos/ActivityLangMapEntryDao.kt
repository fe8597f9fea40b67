package world.respect.datalayer.db.school.xapi.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import world.respect.datalayer.db.school.xapi.entities.ActivityLangMapEntry

@Dao
interface ActivityLangMapEntryDao {

    /**
     * Sets the text and last used time of the entry with this activity, property, interaction id
     * and language, when its text differs. The interaction id is compared with IS, so a null id
     * matches the activity's own name and description.
     */
    @Query("""
        UPDATE ActivityLangMapEntry
           SET almeValue = :almeText,
               almeLastUsed = :timeLastUsed
         WHERE almeActivityUid = :almeActivityUid
           AND almeProperty = :almeFlag
           AND almeInteractionId IS :almeInteractionId
           AND almeLangCode = :almeLangCode
           AND almeValue != :almeText
    """)
    /**
     * When the text is unchanged, the row and its last used time are left alone.
     */
    suspend fun updateIfChanged(
        almeActivityUid: Long,
        almeFlag: Int,
        almeText: String,
        almeInteractionId: String?,
        almeLangCode: String,
        timeLastUsed: Long,
    )

    /**
     * An entry whose almeUid already exists is skipped, not overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrIgnore(list: List<ActivityLangMapEntry>)

}
