package co.torvavel.model.livestream

import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable

/**
 * The properties for starting a live stream
 *
 * @param endpoints The endpoints associated with this stream
 * @param streamingSettings The streaming settings
 * @param streamId The stream ID, if any
 * @param forceNew Whether a new stream should be forced
 */
@Serializable
data class StartLiveStreamProperties (
    val endpoints: LiveStreamEndpoints,
    val streamingSettings: StreamingSettings?,
    @Serializable(with= StreamIdSerializer::class)
    val streamId: StreamId?,
    val forceNew: Boolean?
)
