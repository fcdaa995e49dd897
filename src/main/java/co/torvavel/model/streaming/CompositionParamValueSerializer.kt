/*
 * Picks the subtype for a composition parameter from the JSON primitive's content, since the JSON
 * carries no type field; arrays and objects fail in jsonPrimitive.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

object CompositionParamValueSerializer :
    JsonContentPolymorphicSerializer<CompositionParamValue>(CompositionParamValue::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<CompositionParamValue> {
        val primitive = element.jsonPrimitive

        // Quoted values are tested first, so "3" stays a String rather than becoming Number 3.0.
        return if (primitive.isString) {
            CompositionParamValue.String.serializer()
        } else if (primitive.doubleOrNull != null) {
            CompositionParamValue.Number.serializer()
        } else if (primitive.booleanOrNull != null) {
            CompositionParamValue.Boolean.serializer()
        } else {
            throw RuntimeException("Cannot deserialize primitive: $primitive")
        }
    }
}
