/*
 * Makes a DailyJsonElement.Array read and write as a plain JSON array by delegating to the library
 * list serializer.
 */
package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DailyJsonElementArraySerializer: KSerializer<DailyJsonElement.Array> {
    /**
     * Every item goes back through the interface serializer, so nested arrays and objects recurse
     * to any depth.
     */
    val listSerializer = ListSerializer(DailyJsonElement.serializer())

    /**
     * Exposing the list's own descriptor makes the wrapper look exactly like a list to the format.
     */
    override val descriptor: SerialDescriptor
        get() = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): DailyJsonElement.Array {
        return DailyJsonElement.Array(listSerializer.deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: DailyJsonElement.Array) {
        listSerializer.serialize(encoder, value.value)
    }
}
