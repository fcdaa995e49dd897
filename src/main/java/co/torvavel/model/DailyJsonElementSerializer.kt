/*
 * Picks which variant serializer decodes a JSON value by inspecting the parsed element tree rather
 * than a type field. Objects and arrays map directly. Primitives are tested in a fixed order of
 * null, quoted string, number and then boolean, and anything else throws.
 */
package co.torvavel.model

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

object DailyJsonElementSerializer: JsonContentPolymorphicSerializer<DailyJsonElement>(DailyJsonElement::class) {
    public override fun selectDeserializer(element: JsonElement): DeserializationStrategy<out DailyJsonElement> {
        when (element) {
            is JsonObject -> {
                return DailyJsonElement.Object.serializer()
            }
            is JsonArray -> {
                return DailyJsonElement.Array.serializer()
            }
            is JsonPrimitive -> {
                // JsonNull is a subclass of JsonPrimitive, so it must be caught here first.
                // Otherwise it would fail both the string and number tests and fall through to the
                // throw.
                if (element is JsonNull) {
                    return DailyJsonElement.Null.serializer()
                }
                when {
                    // Quoted text is tested before number and boolean, so a quoted "12" or "true"
                    // stays a String.
                    element.isString -> {
                        return DailyJsonElement.String.serializer()
                    }
                    // An unquoted literal that parses as a double becomes a Number. For example,
                    // 42 is stored as 42.0, and integers too large for a double lose precision.
                    element.doubleOrNull != null -> {
                        return DailyJsonElement.Number.serializer()
                    }
                    // true and false fail the double parse, so they only land here.
                    element.booleanOrNull != null -> {
                        return DailyJsonElement.Boolean.serializer()
                    }
                    else -> {
                        // Reached by an unquoted literal that is neither a number nor a boolean,
                        // such as a bare word accepted by lenient parsing.
                        throw RuntimeException("Unknown type: ${element}")
                    }
                }
            }
        }
    }
}
