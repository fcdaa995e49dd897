package co.torvavel.event

import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The "action" field in the JSON picks the subclass by its SerialName. Renaming a SerialName means
 * events that still carry the old name will no longer decode.
 */
@Serializable
@JsonClassDiscriminator("action")
/**
 * Base class for events, serialized with an "action" discriminator.
 *
 * To handle them type-safely, use [visit] with a visitor.
 */
sealed class DailyEventBase {
    /**
     * Each subclass forwards its fields to exactly one visitor method, so a new event type needs a
     * matching method on DailyEventVisitor.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * Represents that either the call state or configuration has updated.
     *
     * @property state Updated call state.
     * @property callConfiguration Configuration of the call, if any.
     */
    @Serializable
    @SerialName("call-state-updated")
    data class CallStateUpdated(
        val state: CallState,
        val callConfiguration: CallConfiguration?,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            // A null callConfiguration is handed to the visitor as null.
            visitor.onCallStateUpdated(state, callConfiguration)
        }
    }

    /**
     * Details the inputs of the current call have updated.
     *
     * @property inputs Updated inputs
     */
    @Serializable
    @SerialName("inputs-updated")
    data class InputsUpdated(
        val inputs: InputSettings,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onInputsUpdated(inputs)
        }
    }

    /**
     * Details the publishing of the current call has updated.
     *
     * @property publishing Updated publishing
     */
    @Serializable
    @SerialName("publishing-updated")
    data class PublishingUpdated(
        val publishing: PublishingSettings,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onPublishingUpdated(publishing)
        }
    }

}
