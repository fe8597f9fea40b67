/*
 * Splits one xAPI activity into the rows of the school database: the activity row, one interaction
 * row per component, one extension row per key, and one language map row per text. Every key is
 * derived from strings through UidNumberMapper.
 */
package world.respect.datalayer.db.school.xapi.adapters

import kotlin.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import world.respect.datalayer.db.school.xapi.entities.ActivityEntity
import world.respect.datalayer.db.school.xapi.entities.ActivityExtensionEntity
import world.respect.datalayer.db.school.xapi.entities.ActivityInteractionEntity
import world.respect.datalayer.db.school.xapi.entities.ActivityLangMapEntry
import world.respect.datalayer.db.school.xapi.entities.ActivityLangMapEntry.PropertyType
import world.respect.datalayer.shared.UidNumberMapper
import world.respect.lib.xapi.model.XapiActivity

/**
 * One activity's rows, as toEntities builds them.
 */
data class ActivityEntities(
    val activityEntity: ActivityEntity,
    val activityInteractionEntities: List<ActivityInteractionEntity>,
    val activityExtensionEntities: List<ActivityExtensionEntity>,
    val activityLangMapEntries: List<ActivityLangMapEntry>,
)

/**
 * Splits an activity into its database entities. Both last-modified times of the activity entity
 * are lastStored.
 */
fun toEntities(
    activity: XapiActivity,
    uidNumberMapper: UidNumberMapper,
    json: Json,
    lastStored: Instant,
): ActivityEntities {
    /**
     * Every row of this activity points at this number.
     */
    val activityUid = uidNumberMapper(activity.id)
    val definition = activity.definition
    /**
     * Pairs each component with the list it came from, in the order choices, scale, source,
     * target, steps; a missing list adds nothing. For example, two choices and one target give
     * three pairs: CHOICE, CHOICE, TARGET.
     */
    val components = listOf(
        PropertyType.CHOICE to definition?.choices,
        PropertyType.SCALE to definition?.scale,
        PropertyType.SOURCE to definition?.source,
        PropertyType.TARGET to definition?.target,
        PropertyType.STEP to definition?.steps,
    ).flatMap { (property, list) -> list.orEmpty().map { property to it } }

    /**
     * The row key joins activity id, property flag, interaction id and language code with
     * newlines, so each of them separates entries. A null interaction id joins as the text "null".
     * For example, the name in "en" of activity A hashes the text "A", "1", "null", "en" joined by
     * newlines. A null map gives no entries.
     */
    fun langMapEntries(
        property: PropertyType,
        interactionId: String?,
        langMap: Map<String, String>?,
    ) = langMap.orEmpty().map { (langCode, text) ->
        ActivityLangMapEntry(
            almeUid = uidNumberMapper(listOf(activity.id, property.flag, interactionId, langCode).joinToString("\n")),
            almeActivityUid = activityUid,
            almeProperty = property,
            almeInteractionId = interactionId,
            almeLangCode = langCode,
            almeValue = text,
            almeLastUsed = lastStored.toEpochMilliseconds(),
        )
    }

    /**
     * A null definition still yields an activity row, with null type, more-info and interaction
     * type, and no other rows. Extension values are kept as their JSON text.
     */
    return ActivityEntities(
        activityEntity = ActivityEntity(
            actUid = activityUid,
            actIdIri = activity.id,
            actType = definition?.type,
            actMoreInfo = definition?.moreInfo,
            actInteractionType = definition?.interactionType,
            actSignificantLastModified = lastStored,
            actNonSignificantLastModified = lastStored,
        ),
        activityInteractionEntities = components.map { (property, component) ->
            ActivityInteractionEntity(activityUid, property.flag, component.id)
        },
        activityExtensionEntities = definition?.extensions.orEmpty().map { (key, value) ->
            ActivityExtensionEntity(activityUid, key, json.encodeToString(JsonElement.serializer(), value))
        },
        activityLangMapEntries = langMapEntries(PropertyType.NAME, null, definition?.name) +
            langMapEntries(PropertyType.DESCRIPTION, null, definition?.description) +
            components.flatMap { (property, component) ->
                langMapEntries(property, component.id, component.description)
            },
    )
}
