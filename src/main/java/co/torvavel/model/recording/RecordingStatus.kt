package co.torvavel.model.recording

import co.torvavel.model.ParticipantId
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingLayout
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable

/**
 * Status of registered recording.
 * @property recordingId Unique identifier.
 * @property startedBy Identifier for the peer that started the recording.
 * @property layout Current [StreamingLayout].
 * @property streamId identifier for registered instance for which this recording was started.
 */
@Serializable
data class RecordingStatus(
    val recordingId: RecordingId?,
    @Serializable(PeerIdSerializer::class)
    val startedBy: ParticipantId? = null,
    val layout: StreamingLayout? = null,
    @Serializable(StreamIdSerializer::class)
    val streamId: StreamId,
)
