/*
 * Reads and saves the signed-in person's passkeys in the school database. listAll asks the passkey
 * DAO for the rows under the person's guid, turned into a number by UidNumberMapper, and maps each
 * row to a model. store maps models to rows and upserts them. Rows hold only the numeric person
 * key, so both mappings depend on the personGuid given to the constructor or carried by each
 * model.
 */
package world.respect.datalayer.db.school

import kotlin.time.Clock
import kotlin.time.Instant
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.db.school.entities.PersonPasskeyEntity
import world.respect.datalayer.school.PersonPasskeyDataSource
import world.respect.datalayer.school.model.PersonPasskey
import world.respect.datalayer.shared.UidNumberMapper
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState

/**
 * personGuid is the signed-in person; it selects the rows that listAll reads.
 */
class PersonPasskeyDataSourceDb(
    private val schoolDb: RespectSchoolDatabase,
    private val uidNumberMapper: UidNumberMapper,
    private val personGuid: String,
) : PersonPasskeyDataSource {

    /**
     * lastModified in the result is the newest stored time of the rows, or null when there are
     * none.
     */
    override suspend fun listAll(): DataLoadState<List<PersonPasskey>> {
        // includeRevoked is passed as 1.
        val entities = schoolDb.getPersonPasskeyEntityDao().findAll(
            personGuidNumber = uidNumberMapper(personGuid), includeRevoked = 1
        )
        return DataReadyState(
            data = entities.map { it.toModel() },
            metaInfo = DataLoadMetaInfo(lastModified = entities.maxOfOrNull { it.ppStored }),
        )
    }

    /**
     * One timestamp is taken for the whole batch, so every passkey in the list gets the same
     * stored time, whatever stored value the model carried.
     */
    override suspend fun store(list: List<PersonPasskey>) {
        val now = Clock.System.now()
        schoolDb.getPersonPasskeyEntityDao().upsertAsync(list.map { it.toEntity(stored = now) })
    }

    /**
     * The entity has no guid column, only its numeric form, so personGuid comes from this data
     * source, not from the row.
     */
    private fun PersonPasskeyEntity.toModel() = PersonPasskey(
        personGuid = personGuid,
        credentialId = ppCredentialId,
        lastModified = ppLastModified,
        stored = ppStored,
        attestationObj = ppAttestationObj,
        clientDataJson = ppClientDataJson,
        originString = ppOriginString,
        challengeString = ppChallengeString,
        publicKey = ppPublicKey,
        isRevoked = isRevoked,
        deviceName = ppDeviceName,
        timeCreated = ppTimeCreated,
        aaguid = ppAaguid,
        providerName = ppProviderName,
        iconLight = ppIconLight,
        iconDark = ppIconDark,
    )

    /**
     * Inside this extension, personGuid is the passkey's own property, since the receiver is
     * closer than the enclosing class. Each row is therefore keyed by the guid of its own model,
     * together with its credential id.
     */
    private fun PersonPasskey.toEntity(stored: Instant) = PersonPasskeyEntity(
        ppPersonUidNum = uidNumberMapper(personGuid),
        ppCredentialId = credentialId,
        ppLastModified = lastModified,
        ppStored = stored,
        ppAttestationObj = attestationObj,
        ppClientDataJson = clientDataJson,
        ppOriginString = originString,
        ppChallengeString = challengeString,
        ppPublicKey = publicKey,
        isRevoked = isRevoked,
        ppDeviceName = deviceName,
        ppTimeCreated = timeCreated,
        ppAaguid = aaguid,
        ppProviderName = providerName,
        ppIconLight = iconLight,
        ppIconDark = iconDark,
    )

}
