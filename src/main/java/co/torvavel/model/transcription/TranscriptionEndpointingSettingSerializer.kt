/*
 * Decodes endpointing settings by inspecting the JSON value before choosing a variant serializer:
 * numbers become a silence period, booleans a toggle, and anything else fails.
 */
package co.torvavel.model.transcription

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

object TranscriptionEndpointingSettingSerializer :
    JsonContentPolymorphicSerializer<TranscriptionEndpointingSetting>(TranscriptionEndpointingSetting::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<TranscriptionEndpointingSetting> {
        // Objects and arrays are rejected here, since jsonPrimitive throws for them, so only bare
        // values reach the checks.
        val primitive = element.jsonPrimitive
        return when {
            // A numeric value is a custom silence period; a boolean toggles endpointing.
            primitive.doubleOrNull != null -> TranscriptionEndpointingSetting.EnabledWithCustomSilencePeriodMs.serializer()
            // For example, 1500 matches the numeric branch above, true matches here, and fast
            // reaches the exception.
            primitive.booleanOrNull != null -> TranscriptionEndpointingSetting.Enabled.serializer()
            else -> throw RuntimeException("Cannot deserialize primitive: $primitive")
        }
    }
}
