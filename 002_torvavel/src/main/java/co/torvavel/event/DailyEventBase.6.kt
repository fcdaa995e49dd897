package co.torvavel.event

import co.torvavel.model.ParticipantCounts
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement

/**
 * The JSON "action" field picks the subclass by its SerialName; "app-message" decodes to
 * AppMessage.
 */
@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

    companion object {
        fun serializer(): KSerializer<DailyEventBase> {
            return serializerLazy.value as KSerializer<DailyEventBase>
        }
    }

    @Serializable
    @SerialName("app-message")
    data class AppMessage(val msgData: JsonElement? = null, val from: String) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAppMessage(msgData, from)
        }
    }

    @Serializable
    @SerialName("participant-counts-updated")
    data class ParticipantCountsUpdated(
        @SerialName("hidden") var hiddenParticipants: Int,
        @SerialName("present") var presentParticipants: Int,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            // ParticipantCounts takes present before hidden, the reverse of the field order here,
            // so swapping the arguments would silently exchange the two counts.
            visitor.onParticipantCountsUpdated(ParticipantCounts(presentParticipants, hiddenParticipants))
        }
    }
}
