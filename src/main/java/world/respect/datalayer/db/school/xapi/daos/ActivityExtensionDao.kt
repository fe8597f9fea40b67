/*
 * Removes an activity's extension rows and upserts extension rows.
 */
package world.respect.datalayer.db.school.xapi.daos

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import world.respect.datalayer.db.school.xapi.entities.ActivityExtensionEntity

@Dao
interface ActivityExtensionDao {

    /**
     * Removes every extension of the activity, whatever its key.
     */
    @Query("DELETE FROM ActivityExtensionEntity WHERE aeeActivityUid = :activityUid")
    suspend fun deleteByActivityUid(activityUid: Long)

    /**
     * Rows are keyed by activity uid and key, so an existing key's JSON is overwritten.
     */
    @Upsert
    suspend fun upsertListAsync(list: List<ActivityExtensionEntity>)

}
