package world.respect.datalayer.school.model

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.Serializable
import world.respect.datalayer.shared.ModelWithTimes
import world.respect.lib.serializers.InstantISO8601Serializer

/**
 * A person's password as stored: the encoded password and the salt used to encode it.
 */
@Serializable
data class PersonPassword(
    val personGuid: String,
    val authEncoded: String,
    val authSalt: String,
    @Serializable(InstantISO8601Serializer::class)
    override val lastModified: Instant = Clock.System.now(),
    @Serializable(InstantISO8601Serializer::class)
    override val stored: Instant = Clock.System.now(),
): ModelWithTimes
