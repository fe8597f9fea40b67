/*
 * Counts and pages school app rows with one shared filter, so the count matches what paging can
 * return. Rows are upserted by their primary key.
 */
package world.respect.datalayer.db.school.daos

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import world.respect.datalayer.db.school.entities.SchoolAppEntity

/**
 * A null appManifestUrl matches every app.
 */
@Dao
interface SchoolAppEntityDao {

    @Upsert
    suspend fun upsertAsync(list: List<SchoolAppEntity>)

    @Query("""
        SELECT COUNT(*) 
          FROM SchoolAppEntity
         WHERE :appManifestUrl IS NULL OR saAppManifestUrl = :appManifestUrl
    """)
    /**
     * Feeds the total from which SchoolAppDataSourceDb derives itemsBefore and itemsAfter.
     */
    suspend fun count(appManifestUrl: String?): Int

    /**
     * Ordering by manifest URL keeps row positions stable between calls, which offset paging needs
     * so that pages neither overlap nor skip rows.
     */
    @Query("""
        SELECT * 
          FROM SchoolAppEntity
         WHERE :appManifestUrl IS NULL OR saAppManifestUrl = :appManifestUrl
      ORDER BY saAppManifestUrl
         LIMIT :limit OFFSET :offset
    """)
    suspend fun findPage(appManifestUrl: String?, offset: Int, limit: Int): List<SchoolAppEntity>

}
