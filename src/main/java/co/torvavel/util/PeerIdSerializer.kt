/*
 * Writes a ParticipantId as the string form of its UUID and reads it back through UUIDSerializer,
 * reusing that serializer's descriptor so the field has the same schema as a plain UUID.
 */
package co.torvavel.util

import co.torvavel.model.ParticipantId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object PeerIdSerializer : KSerializer<ParticipantId> {

    private val uuidDescriptor = UUIDSerializer.descriptor
    override val descriptor: SerialDescriptor
        get() = uuidDescriptor

    override fun serialize(encoder: Encoder, value: ParticipantId) {
        val id = value.uuid.toString()
        encoder.encodeString(id)
    }

    override fun deserialize(decoder: Decoder): ParticipantId {
        return ParticipantId(decoder.decodeSerializableValue(UUIDSerializer))
    }
}
