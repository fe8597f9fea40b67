package world.respect.datalayer.respect.model

import io.ktor.http.Url
import kotlin.time.Instant
import kotlinx.serialization.Serializable
import world.respect.lib.serializers.InstantISO8601Serializer

/**
 * A school in the directory.
 *
 * @property baseUrl the URL the school is served at
 */
@Serializable
data class SchoolDirectoryEntry(
    val name: String,
    val baseUrl: Url,
    @Serializable(InstantISO8601Serializer::class)
    val lastModified: Instant,
)
