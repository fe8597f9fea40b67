package world.respect.datalayer.school.model

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.Serializable
import world.respect.datalayer.shared.ModelWithTimes
import world.respect.lib.serializers.InstantISO8601Serializer

/**
 * An app that the school has set up, by the URL of its manifest.
 */
@Serializable
data class SchoolApp(
    val appManifestUrl: String,
    @Serializable(InstantISO8601Serializer::class)
    override val lastModified: Instant = Clock.System.now(),
    @Serializable(InstantISO8601Serializer::class)
    override val stored: Instant = Clock.System.now(),
): ModelWithTimes
