package co.torvavel.event

import co.torvavel.model.AvailableDevices
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * The "action" field picks the subclass by its SerialName; an unlisted value fails decoding.
 */
@Serializable
@JsonClassDiscriminator(discriminator = "action")
internal sealed class DailyEventBase {
    @Serializable
    @SerialName("available-devices-updated")
    data class AvailableDevicesUpdated(
        val availableDevices: AvailableDevices,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAvailableDevicesUpdated(availableDevices)
        }
    }

    /**
     * Either result field may be absent and then decodes as null.
     */
    @Serializable
    @SerialName("request-completed")
    data class RequestCompleted(
        val requestId: RequestId,
        /// result of a failure is expected to be a RequestError
        val requestError: RequestError? = null,
        /// raw JSON result of a successful request
        val requestSuccess: JsonElement? = null,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRequestCompleted(requestId, requestError, requestSuccess)
        }
    }

    /**
     * Decoding turns any JSON value into its text, so a String field accepts objects or numbers:
     * {"a":1} becomes the string {"a":1}. Encoding is left unchanged.
     */
    object JsonAsStringSerializer : JsonTransformingSerializer<String>(String.serializer()) {
        public override fun transformDeserialize(element: JsonElement): JsonElement {
            return JsonPrimitive(element.toString())
        }
    }

    abstract fun visit(visitor: DailyEventVisitor)
}
