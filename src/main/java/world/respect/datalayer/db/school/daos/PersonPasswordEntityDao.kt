package world.respect.datalayer.db.school.daos

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import world.respect.datalayer.db.school.entities.PersonPasswordEntity

@Dao
interface PersonPasswordEntityDao {

    @Upsert
    suspend fun upsertAsync(list: List<PersonPasswordEntity>)

    /**
     * All passwords, or only the given person's when guid is not null.
     */
    @Query("""
        SELECT * 
          FROM PersonPasswordEntity
         WHERE :guid IS NULL OR pwdPersonGuid = :guid
    """)
    /**
     * Passing null returns every person's password.
     */
    suspend fun findAll(guid: String?): List<PersonPasswordEntity>

}
