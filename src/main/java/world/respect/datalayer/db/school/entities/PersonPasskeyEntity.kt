package world.respect.datalayer.db.school.entities

import androidx.room.Entity
import kotlin.time.Instant

/**
 * @property ppPersonUidNum the person's guid as a number (UidNumberMapper)
 * @property isRevoked 0 while active, otherwise revoked
 */
@Entity(primaryKeys = ["ppPersonUidNum", "ppCredentialId"])
data class PersonPasskeyEntity(
    val ppPersonUidNum: Long,
    val ppCredentialId: String,
    val ppLastModified: Instant,
    val ppStored: Instant,
    val ppAttestationObj: String?,
    val ppClientDataJson: String?,
    val ppOriginString: String?,
    val ppChallengeString: String?,
    val ppPublicKey: String?,
    val isRevoked: Int,
    val ppDeviceName: String,
    val ppTimeCreated: Instant,
    val ppAaguid: String,
    val ppProviderName: String,
    val ppIconLight: String,
    val ppIconDark: String,
)
