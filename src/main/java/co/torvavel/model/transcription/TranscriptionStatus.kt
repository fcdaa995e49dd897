/*
 * Holds a transcription's status in a serializable form, with startedBy encoded through
 * PeerIdSerializer.
 */
package co.torvavel.model.transcription

import co.torvavel.model.ParticipantId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so kotlinx.serialization can decode input that omits any of them.
 */
@Serializable
data class TranscriptionStatus(
    val transcriptId: String? = null,
    val language: String? = null,
    val tier: String? = null,
    val model: String? = null,
    @Serializable(with = PeerIdSerializer::class)
    val startedBy: ParticipantId? = null,
)
