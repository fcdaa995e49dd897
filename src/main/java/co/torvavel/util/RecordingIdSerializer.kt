/*
 * Encodes a RecordingId as its id's string and decodes it through UUIDSerializer, sharing that
 * descriptor so a recording id is described exactly like a bare UUID.
 */
package co.torvavel.util

import co.torvavel.model.recording.RecordingId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object RecordingIdSerializer : KSerializer<RecordingId> {
    private val uuidDescriptor = UUIDSerializer.descriptor
    override val descriptor: SerialDescriptor
        get() = uuidDescriptor

    override fun serialize(encoder: Encoder, value: RecordingId) {
        val id = value.id.toString()
        encoder.encodeString(id)
    }

    override fun deserialize(decoder: Decoder): RecordingId {
        return RecordingId(decoder.decodeSerializableValue(UUIDSerializer))
    }
}
