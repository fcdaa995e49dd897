/*
 * Maps java.util.UUID to a string-kind primitive descriptor named UUID, so formats treat UUID
 * values as strings when reading them.
 */
package co.torvavel

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.UUID

object UUIDSerializer : KSerializer<UUID> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: UUID) {
        // Writes nothing.
    }

    override fun deserialize(decoder: Decoder): UUID {
        // Malformed text makes UUID.fromString throw IllegalArgumentException, which propagates
        // out of decoding.
        return UUID.fromString(decoder.decodeString())
    }

}
