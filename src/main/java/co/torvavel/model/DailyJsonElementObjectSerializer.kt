/*
 * Makes a DailyJsonElement.Object read and write as a JSON object by delegating to the library map
 * serializer and then wrapping or unwrapping the map.
 */
package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DailyJsonElementObjectSerializer: KSerializer<DailyJsonElement.Object> {
    /**
     * Keys go through DailyJsonElementObjectKeySerializer, while values recurse into the interface
     * serializer, so nested objects and arrays work at any depth.
     */
    val mapSerializer = MapSerializer(DailyJsonElementObjectKeySerializer, DailyJsonElement.serializer())

    override val descriptor: SerialDescriptor
        get() = mapSerializer.descriptor

    override fun deserialize(decoder: Decoder): DailyJsonElement.Object {
        return DailyJsonElement.Object(mapSerializer.deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: DailyJsonElement.Object) {
        mapSerializer.serialize(encoder, value.value)
    }
}
