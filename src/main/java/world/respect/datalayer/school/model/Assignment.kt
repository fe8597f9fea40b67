package world.respect.datalayer.school.model

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.serialization.Serializable

import world.respect.datalayer.shared.ModelWithTimes
import world.respect.lib.serializers.InstantISO8601Serializer

/**
 * Represents an assignment in a Respect schooling environment
 *
 * @property uid unique identifier for the assignment
 * @property title human-readable name of the assignment
 * @property description detailed description of the assignment task
 * @property classUid uid of the class the assignment belongs to
 * @property deadline date by which the assignment must be completed
 */
@Serializable
data class Assignment(
    val uid: String,
    val title: String,
    val description: String,
    @Serializable(InstantISO8601Serializer::class)
    val deadline: Instant? = null,
    val classUid: String,
    val learningUnits: List<AssignmentLearningUnitRef> = listOf(),
    @Serializable(InstantISO8601Serializer::class)
    override val lastModified: Instant = Clock.System.now(),

    @Serializable(InstantISO8601Serializer::class)
    override val stored: Instant = Clock.System.now(),
): ModelWithTimes
