package world.respect.lib.xapi.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * An xAPI activity: its IRI and definition.
 */
@Serializable
data class XapiActivity(
    val id: String,
    val definition: XapiActivityDefinition? = null,
)

/**
 * Language maps are keyed by language code. The interaction component lists apply to the
 * interactionType that uses them.
 */
@Serializable
data class XapiActivityDefinition(
    val name: Map<String, String>? = null,
    val description: Map<String, String>? = null,
    val type: String? = null,
    val moreInfo: String? = null,
    val interactionType: String? = null,
    val choices: List<XapiInteractionComponent>? = null,
    val scale: List<XapiInteractionComponent>? = null,
    val source: List<XapiInteractionComponent>? = null,
    val target: List<XapiInteractionComponent>? = null,
    val steps: List<XapiInteractionComponent>? = null,
    val extensions: Map<String, JsonElement>? = null,
)

/**
 * One item of the choices, scale, source, target or steps lists. Its description may be absent and
 * then decodes to null.
 */
@Serializable
data class XapiInteractionComponent(
    val id: String,
    val description: Map<String, String>? = null,
)
