/*
 * Declares the passkey queries as abstract members, with the person guid passed as a number from
 * UidNumberMapper. PersonPasskeyDataSourceDb uses upsertAsync and findAll. Being an abstract class
 * rather than a Room interface, it gets its implementation from the database's getter.
 */
package world.respect.datalayer.db.school.opds.daos

import kotlinx.coroutines.flow.Flow
import world.respect.datalayer.db.school.entities.PersonPasskeyEntity

/**
 * Implemented by the checked-in PersonPasskeyEntityDao_Impl, which RespectSchoolDatabase hands out.
 */
abstract class PersonPasskeyEntityDao {

    abstract suspend fun upsertAsync(personPasskey: List<PersonPasskeyEntity>)

    /**
     * Takes the person's numeric uid.
     */
    abstract suspend fun getAllActivePasskeysList(uid: Long): List<PersonPasskeyEntity>

    abstract suspend fun findPersonPasskeyFromClientDataJson(id: String): PersonPasskeyEntity?

    abstract suspend fun findByPersonUidAndCredentialId(uid: Long, credentialId: String): PersonPasskeyEntity?

    abstract suspend fun findAll(personGuidNumber: Long, includeRevoked: Int): List<PersonPasskeyEntity>

    /**
     * Not suspending; it returns a Flow instead.
     */
    abstract fun findAllAsFlow(personGuidNumber: Long, includeRevoked: Int): Flow<List<PersonPasskeyEntity>>

    /**
     * Returns null when there is no value for this person and key.
     */
    abstract suspend fun getLastModifiedByPersonUidAndKeyId(personUidNum: Long, passKeyId: String): Long?

}
