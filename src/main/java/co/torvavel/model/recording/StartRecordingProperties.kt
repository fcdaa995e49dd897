package co.torvavel.model.recording

import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable

/**
 * Describes the set of properties that can be applied to start recording.
 *
 * @property streamingSettings Settings for how the recording should be captured.
 * @property instanceId Optional identifier if you have a streaming instance registered.
 * @property forceNew Whether a new recording should be started if there is already one in progress.
 */
@Serializable
data class StartRecordingProperties(
    val streamingSettings: StreamingSettings?,
    @Serializable(StreamIdSerializer::class)
    val instanceId: StreamId?,
    val forceNew: Boolean?,
)
