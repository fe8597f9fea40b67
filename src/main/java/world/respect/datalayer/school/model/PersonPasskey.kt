package world.respect.datalayer.school.model

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.Serializable
import world.respect.lib.serializers.InstantISO8601Serializer

/**
 * A passkey registered by a person.
 *
 * @property personGuid guid of the person who owns the passkey
 * @property isRevoked 0 while the passkey is active, otherwise revoked
 */
@Serializable
data class PersonPasskey(
    val personGuid: String,
    val credentialId: String,
    @Serializable(InstantISO8601Serializer::class)
    val lastModified: Instant = Clock.System.now(),
    @Serializable(InstantISO8601Serializer::class)
    val stored: Instant = Clock.System.now(),
    val attestationObj: String? = null,
    val clientDataJson: String? = null,
    val originString: String? = null,
    val challengeString: String? = null,
    val publicKey: String? = null,
    val isRevoked: Int = 0,
    val deviceName: String,
    @Serializable(InstantISO8601Serializer::class)
    val timeCreated: Instant = Clock.System.now(),
    val aaguid: String,
    val providerName: String,
    val iconLight: String,
    val iconDark: String,
)
