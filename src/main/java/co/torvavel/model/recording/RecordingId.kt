package co.torvavel.model.recording

import co.torvavel.util.RecordingIdSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Identifier for a recording.
 * @property id Unique identifier.
 */
@Serializable(RecordingIdSerializer::class)
data class RecordingId(
    val id: UUID,
)
