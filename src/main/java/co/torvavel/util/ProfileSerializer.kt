/*
 * Writes a SubscriptionProfile as one JSON string of its id, and reads one back by wrapping the
 * decoded string in a new SubscriptionProfile.
 */
package co.torvavel.util

import co.torvavel.settings.subscription.SubscriptionProfile
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Encodes a SubscriptionProfile as its bare id, so it can be a JSON object key.
 */
object ProfileSerializer : KSerializer<SubscriptionProfile> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("SubscriptionProfile", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: SubscriptionProfile) {
        // A null id is written as an empty string, so it does not round-trip: reading gives a
        // profile built from the empty string, not a null id.
        encoder.encodeString(value.id ?: "")
    }

    override fun deserialize(decoder: Decoder): SubscriptionProfile = SubscriptionProfile(decoder.decodeString())
}
