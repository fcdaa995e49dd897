package co.torvavel.model.transcription

import co.torvavel.model.DailyJsonElement
import co.torvavel.model.DailyJsonElementSerializer
import co.torvavel.model.ParticipantId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * Message sent from the transcription service.
 */
@Serializable
data class TranscriptionMessageData(
    @Serializable(with = PeerIdSerializer::class)
    val participantId: ParticipantId,
    val text: String,
    val timestamp: String,
    val rawResponse: Map<String, @Serializable(with = DailyJsonElementSerializer::class) DailyJsonElement>?,
)
