package co.torvavel.event

import co.torvavel.model.DailyJsonElement
import co.torvavel.model.DailyJsonElementSerializer
import co.torvavel.model.ParticipantId
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

// Transcription message and transcription error events; the "action" field selects the subclass.
@Serializable
@JsonClassDiscriminator("action")
internal sealed class DailyEventBase {
    /**
     * Each subclass calls its own visitor callback, so handlers receive typed data without
     * checking the event's class.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * The SerialName must equal the incoming "action" value exactly, since it picks this subclass
     * when decoding.
     */
    @Serializable
    @SerialName("transcription-message")
    @Suppress("ConstructorParameterNaming")
    internal data class TranscriptionMessage(
        @Serializable(PeerIdSerializer::class)
        val participantId: ParticipantId,
        val text: String,
        val timestamp: String,
        val rawResponse: Map<String, @Serializable(DailyJsonElementSerializer::class) DailyJsonElement>? = null,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            // Fields are repacked into TranscriptionMessageData unchanged; rawResponse stays null
            // when the JSON omits it.
            visitor.onTranscriptionMessage(
                data = TranscriptionMessageData(
                    participantId = participantId,
                    text = text,
                    timestamp = timestamp,
                    rawResponse = rawResponse,
                )
            )
        }
    }

    @Serializable
    @SerialName("transcription-error")
    internal data class TranscriptionError(
        val message: String,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionError(
                message = message,
            )
        }
    }
}
