package co.torvavel.event

import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

    @Serializable
    @SerialName("recording-stopped")
    data class RecordingStopped(@Serializable(with = StreamIdSerializer::class)val streamId: StreamId): DailyEventBase() {
        /**
         * Each event hands its fields to its matching visitor callback.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingStopped(streamId)
        }
    }

    @Serializable
    @SerialName("recording-error")
    data class RecordingError(@Serializable(with = StreamIdSerializer::class)val streamId: StreamId, val message: String): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingError(streamId, message)
        }
    }

    @Serializable
    @SerialName("live-stream-started")
    data class LiveStreamStarted(val status: LiveStreamStatus): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamStarted(status)
        }
    }
}
