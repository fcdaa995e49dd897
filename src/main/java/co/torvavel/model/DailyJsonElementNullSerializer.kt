/*
 * Delegates both directions to the kotlinx JsonNull serializer and swaps its JsonNull for the
 * single DailyJsonElement.Null object.
 */
package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNull

/**
 * Reads and writes a JSON null.
 */
object DailyJsonElementNullSerializer: KSerializer<DailyJsonElement.Null> {
    override val descriptor: SerialDescriptor
        get() = JsonNull.serializer().descriptor

    override fun deserialize(decoder: Decoder): DailyJsonElement.Null {
        // Run only to consume the null from the input; its JsonNull result is discarded.
        JsonNull.serializer().deserialize(decoder)
        return DailyJsonElement.Null
    }

    override fun serialize(encoder: Encoder, value: DailyJsonElement.Null) {
        JsonNull.serializer().serialize(encoder, JsonNull)
    }
}
