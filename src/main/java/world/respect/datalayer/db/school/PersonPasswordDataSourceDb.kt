/*
 * Reads and saves person passwords in the school database. listAll returns every password, or only
 * one person's when GetListParams.guid is set, as models. store writes rows keyed by the person
 * guid's number from UidNumberMapper, stamping one shared stored time.
 */
package world.respect.datalayer.db.school

import kotlin.time.Clock
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.db.school.entities.PersonPasswordEntity
import world.respect.datalayer.school.PersonPasswordDataSource
import world.respect.datalayer.school.model.PersonPassword
import world.respect.datalayer.shared.UidNumberMapper
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState

/**
 * Holds no person guid, so reads are not limited to the signed-in person.
 */
class PersonPasswordDataSourceDb(
    private val schoolDb: RespectSchoolDatabase,
    private val uidNumberMapper: UidNumberMapper,
) : PersonPasswordDataSource {

    override suspend fun listAll(
        listParams: PersonPasswordDataSource.GetListParams
    ): DataLoadState<List<PersonPassword>> {
        // A null guid makes the DAO's WHERE clause true for every row.
        val entities = schoolDb.getPersonPasswordEntityDao().findAll(listParams.guid)
        // lastModified is the newest stored time of the returned rows, or null for an empty
        // result.
        return DataReadyState(
            data = entities.map {
                PersonPassword(
                    personGuid = it.pwdPersonGuid,
                    authEncoded = it.pwdAuthEncoded,
                    authSalt = it.pwdAuthSalt,
                    lastModified = it.pwdLastModified,
                    stored = it.pwdStored,
                )
            },
            metaInfo = DataLoadMetaInfo(lastModified = entities.maxOfOrNull { it.pwdStored }),
        )
    }

    /**
     * Every row in one call gets the same stored time; the model's stored value is not kept.
     */
    override suspend fun store(list: List<PersonPassword>) {
        val now = Clock.System.now()
        schoolDb.getPersonPasswordEntityDao().upsertAsync(
            list.map {
                // The primary key is the mapped guid, so a second password for the same person
                // replaces the first on upsert. The guid text is also kept, because the number
                // cannot be turned back into it.
                PersonPasswordEntity(
                    pwdPersonUidNum = uidNumberMapper(it.personGuid),
                    pwdPersonGuid = it.personGuid,
                    pwdAuthEncoded = it.authEncoded,
                    pwdAuthSalt = it.authSalt,
                    pwdLastModified = it.lastModified,
                    pwdStored = now,
                )
            }
        )
    }

}
