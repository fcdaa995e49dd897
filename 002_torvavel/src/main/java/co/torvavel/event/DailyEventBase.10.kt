package co.torvavel.event

import co.torvavel.model.ParticipantId
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

// Events are told apart by their "action" field and dispatched through a visitor.
@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

    /**
     * The SerialName is matched against the "action" field, so renaming it stops these events from
     * decoding.
     */
    @Serializable
    @SerialName("transcription-started")
    data class TranscriptionStarted(
        val status: TranscriptionStatus,
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor): Unit =
            visitor.onTranscriptionStarted(status)
    }

    @Serializable
    @SerialName("transcription-stopped")
    data class TranscriptionStopped(

        @Serializable(with = PeerIdSerializer::class)
        val updatedBy: ParticipantId?,

        val stoppedByError: Boolean,
    ) : DailyEventBase() {

        /**
         * updatedBy may be null and is passed on unchanged, so the visitor must handle a missing
         * participant.
         */
        override fun visit(visitor: DailyEventVisitor): Unit =
            visitor.onTranscriptionStopped(updatedBy, stoppedByError)
    }

}
