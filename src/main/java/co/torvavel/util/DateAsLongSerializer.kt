package co.torvavel.util

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateAsLongSerializer: KSerializer<Date> {
    /**
     * A bare long primitive, so formats write a plain number rather than an object.
     */
    override val descriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: Date) {
        // Writes whole seconds since the epoch, the unit that deserialize reads.
        return encoder.encodeLong(value.time / 1000)
    }

    // Incoming values are read as seconds and converted to milliseconds
    override fun deserialize(decoder: Decoder): Date {
        // For example 90 becomes Date(90000); very large inputs overflow Long without error.
        return Date(decoder.decodeLong() * 1000)
    }
}
