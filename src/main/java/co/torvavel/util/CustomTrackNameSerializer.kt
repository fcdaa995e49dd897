/*
 * Serializes a CustomTrackName as one JSON string holding its name, and builds a new
 * CustomTrackName from that string when reading.
 */
package co.torvavel.util

import co.torvavel.model.customtrack.CustomTrackName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Encodes a CustomTrackName as its bare name, so it can be a JSON object key.
 */
object CustomTrackNameSerializer : KSerializer<CustomTrackName> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("CustomTrackName", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: CustomTrackName) {
        encoder.encodeString(value.name)
    }

    /**
     * Only the name is read back, so writing and then reading gives a CustomTrackName built from
     * the same string.
     */
    override fun deserialize(decoder: Decoder): CustomTrackName = CustomTrackName(decoder.decodeString())
}
