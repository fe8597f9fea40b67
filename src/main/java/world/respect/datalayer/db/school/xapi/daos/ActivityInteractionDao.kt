/*
 * Removes an activity's interaction rows and inserts new ones without replacing existing rows.
 */
package world.respect.datalayer.db.school.xapi.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import world.respect.datalayer.db.school.xapi.entities.ActivityInteractionEntity

@Dao
interface ActivityInteractionDao {

    /**
     * Removes every component row of the activity, in all its lists.
     */
    @Query("DELETE FROM ActivityInteractionEntity WHERE aieActivityUid = :activityUid")
    suspend fun deleteByActivityUid(activityUid: Long)

    /**
     * A row whose activity, list and component id already exist is skipped, so a duplicate in the
     * list does not fail the insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrIgnoreAsync(list: List<ActivityInteractionEntity>)

}
