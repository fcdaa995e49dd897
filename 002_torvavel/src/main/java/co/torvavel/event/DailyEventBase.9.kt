package co.torvavel.event

import co.torvavel.model.streaming.StreamId
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * A [DailyEvent] with [ProtocolError]s incorporated.
 */
@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {
    /**
     * Each subclass passes its fields to its own visitor callback, so a new event also needs a
     * DailyEventVisitor method.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * The SerialName must match the "action" value in the JSON, since that key selects the
     * subclass; renaming it stops this event decoding.
     */
    @Serializable
    @SerialName("live-stream-stopped")
    data class LiveStreamStopped(
        @Serializable(StreamIdSerializer::class)
        val streamId: StreamId
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamStopped(streamId)
        }
    }

    @Serializable
    @SerialName("live-stream-error")
    data class LiveStreamError(
        @Serializable(StreamIdSerializer::class)
        val streamId: StreamId,

        val message: String
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamError(streamId, message)
        }
    }

    @Serializable
    @SerialName("live-stream-warning")
    data class LiveStreamWarning(
        @Serializable(StreamIdSerializer::class)
        val streamId: StreamId,

        val message: String
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamWarning(streamId, message)
        }
    }

}
