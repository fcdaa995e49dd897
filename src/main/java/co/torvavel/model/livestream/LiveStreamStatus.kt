package co.torvavel.model.livestream

import co.torvavel.model.ParticipantId
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingLayout
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable

/**
 * A status update for active live stream.
 *
 * @param startedBy The peerId of the participant that started the live stream, if available.
 * @param streamId The ID of this live stream.
 * @param layout The current layout of the live stream, if available.
 */
@Serializable
data class LiveStreamStatus(
    @Serializable(with = PeerIdSerializer::class)
    val startedBy: ParticipantId? = null,
    val layout: StreamingLayout? = null,
    @Serializable(with = StreamIdSerializer::class)
    val streamId: StreamId,
)
