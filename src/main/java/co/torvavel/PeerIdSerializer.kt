/*
 * Encodes a PeerId as its bare UUID by handing both directions to UUIDSerializer, so no wrapping
 * object appears in the output.
 */
package co.torvavel

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PeerIdSerializer : KSerializer<PeerId> {
    /**
     * Reusing the UUID descriptor makes formats see a PeerId exactly as a UUID.
     */
    override val descriptor: SerialDescriptor = UUIDSerializer.descriptor

    override fun serialize(encoder: Encoder, value: PeerId) {
        encoder.encodeSerializableValue(UUIDSerializer, value.uuid)
    }

    override fun deserialize(decoder: Decoder): PeerId {
        return PeerId(decoder.decodeSerializableValue(UUIDSerializer))
    }
}
