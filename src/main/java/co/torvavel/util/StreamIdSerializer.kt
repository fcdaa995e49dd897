/*
 * Serializes a StreamId as its UUID string and reuses the UUID descriptor, so the format matches a
 * plain UUID field; decoding delegates to UUIDSerializer and wraps the result.
 */
package co.torvavel.util

import co.torvavel.model.streaming.StreamId

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object StreamIdSerializer : KSerializer<StreamId> {
    override val descriptor: SerialDescriptor = UUIDSerializer.descriptor

    override fun serialize(
        encoder: Encoder,
        value: StreamId,
    ) {
        encoder.encodeString(value.id.toString())
    }

    override fun deserialize(decoder: Decoder): StreamId = StreamId(decoder.decodeSerializableValue(UUIDSerializer))
}
