/*
 * Reads one activity row by its numeric uid and upserts activity rows.
 */
package world.respect.datalayer.db.school.xapi.daos

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import world.respect.datalayer.db.school.xapi.entities.ActivityEntity

@Dao
interface ActivityEntityDao {

    /**
     * Returns null when no activity has this uid.
     */
    @Query("SELECT * FROM ActivityEntity WHERE actUid = :uid")
    suspend fun findByUidAsync(uid: Long): ActivityEntity?

    @Upsert
    suspend fun upsert(entity: ActivityEntity)

}
