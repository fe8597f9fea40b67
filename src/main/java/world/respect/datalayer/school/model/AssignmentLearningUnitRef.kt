package world.respect.datalayer.school.model

import kotlinx.serialization.Serializable

/**
 * A learning unit that an assignment uses.
 *
 * @property learningUnitManifestUrl URL of the learning unit
 * @property appManifestUrl URL of the manifest of the app that provides it
 */
@Serializable
data class AssignmentLearningUnitRef(
    val learningUnitManifestUrl: String,
    val appManifestUrl: String,
)
