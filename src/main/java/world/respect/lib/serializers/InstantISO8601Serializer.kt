/*
 * Serializes kotlin.time.Instant as one string primitive, so JSON holds ISO-8601 text rather than
 * a number: serialize writes Instant.toString and deserialize reads it back with Instant.parse.
 */
package world.respect.lib.serializers

import kotlin.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes an Instant as ISO-8601 text, e.g. 2026-12-12T10:15:30Z.
 */
object InstantISO8601Serializer : KSerializer<Instant> {

    override val descriptor = PrimitiveSerialDescriptor(
        "world.respect.lib.serializers.InstantISO8601", PrimitiveKind.STRING
    )

    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeString(value.toString())

    /**
     * Text that Instant.parse cannot read makes it throw, so decoding fails rather than giving
     * null.
     */
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}
