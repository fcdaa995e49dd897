/*
 * Defines every event that can be decoded from a JSON object whose "action" field names the event,
 * using kotlinx.serialization's sealed-class polymorphism with "action" as the class
 * discriminator. Each nested subclass holds that event's payload fields and implements visit to
 * pass them to the matching DailyEventVisitor callback. Data therefore moves from JSON to a
 * concrete subclass, then through visit to the visitor. Most events forward their fields
 * unchanged, but a few first pack them into model objects such as ParticipantCounts, NetworkStats
 * or TranscriptionMessageData. Custom serializers convert participant ids, profiles and stream ids
 * where they appear as map keys or fields.
 */
package co.torvavel.event

import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import co.torvavel.model.DailyJsonElement
import co.torvavel.model.DailyJsonElementSerializer
import co.torvavel.model.DetailedNetworkStats
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import co.torvavel.model.Threshold
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.ProfileSerializer
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * The base of all Daily events.
 */
@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

    /**
     * Accepts a visitor and calls the method on the visitor corresponding to this event
     * along with any additional data for that event.
     *
     * @param visitor the [DailyEventVisitor] that should be called with this event.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * A new participant has joined the call.
     *
     * @property participant the participant.
     */
    @Serializable
    @SerialName("participant-joined")
    data class ParticipantJoined(
        val participant: Participant
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantJoined(participant)
        }
    }

    /**
     * An existing participant has been updated.
     *
     * @property participant the participant.
     */
    @Serializable
    @SerialName("participant-updated")
    data class ParticipantUpdated(
        val participant: Participant
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantUpdated(participant)
        }
    }

    /**
     * An existing participant has left the call.
     *
     * @property participant the participant.
     * @property leftReason why they left the call.
     */
    @Serializable
    @SerialName("participant-left")
    data class ParticipantLeft(
        val participant: Participant,
        val leftReason: ParticipantLeftReason
    ) : DailyEventBase() {
        /**
         * Both values are passed in declaration order, and both are required fields in the JSON
         * payload.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantLeft(participant, leftReason)
        }
    }

    /**
     * Represents that either the call state or configuration has updated.
     *
     * @property state Updated call state.
     * @property callConfiguration Configuration of the call, if any.
     */
    @Serializable
    @SerialName("call-state-updated")
    data class CallStateUpdated(
        val state: CallState,
        val callConfiguration: CallConfiguration?,
    ) : DailyEventBase() {
        /**
         * callConfiguration is nullable but has no default, so with default Json settings the key
         * must still be present, although its value may be null.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onCallStateUpdated(state, callConfiguration)
        }
    }

    /**
     * Details the inputs of the current call have updated.
     *
     * @property inputs Updated inputs
     */
    @Serializable
    @SerialName("inputs-updated")
    data class InputsUpdated(
        val inputs: InputSettings,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onInputsUpdated(inputs)
        }
    }

    /**
     * Details the publishing of the current call has updated.
     *
     * @property publishing Updated publishing
     */
    @Serializable
    @SerialName("publishing-updated")
    data class PublishingUpdated(
        val publishing: PublishingSettings,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onPublishingUpdated(publishing)
        }
    }

    /**
     * The participant defaults to null, so an "active-speaker-changed" payload with no participant
     * key still decodes, and the visitor then receives null.
     */
    @Serializable
    @SerialName("active-speaker-changed")
    internal data class ActiveSpeakerChanged(
        val participant: Participant? = null,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onActiveSpeakerChanged(participant)
        }
    }

    /**
     * Map keys are JSON object keys, so PeerIdSerializer converts each key string into a
     * ParticipantId before the SubscriptionSettings value is attached.
     */
    @Serializable
    @SerialName("subscriptions-updated")
    internal data class SubscriptionsUpdated(
        val subscriptions: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, SubscriptionSettings>,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onSubscriptionsUpdated(subscriptions)
        }
    }

    /**
     * Carries only a required message string, which visit forwards without interpreting it.
     */
    @Serializable
    @SerialName("error")
    internal data class Error(
        val message: String,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onError(message)
        }
    }

    /**
     * The level is decoded as a plain Float and forwarded with no range check or clamping.
     */
    @Serializable
    @SerialName("local-audio-level")
    public data class LocalAudioLevel(
        val audioLevel: Float
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLocalAudioLevel(audioLevel)
        }
    }

    /**
     * Keys go through PeerIdSerializer as in SubscriptionsUpdated, and each value is that
     * participant's Float level, forwarded as the whole map.
     */
    @Serializable
    @SerialName("remote-participants-audio-level")
    public data class RemoteParticipantsAudioLevel(
        val participantsAudioLevel: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, Float>
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRemoteParticipantsAudioLevel(participantsAudioLevel)
        }
    }

    /**
     * ProfileSerializer turns each JSON key into a SubscriptionProfile, paired with its
     * MediaSubscriptionSettings.
     */
    @Serializable
    @SerialName("subscription-profiles-updated")
    public data class SubscriptionProfilesUpdated(
        val profiles: Map<@Serializable(with = ProfileSerializer::class) SubscriptionProfile, MediaSubscriptionSettings>
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onSubscriptionProfilesUpdated(profiles)
        }
    }

    @Serializable
    @SerialName("available-devices-updated")
    data class AvailableDevicesUpdated(
        val availableDevices: AvailableDevices,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAvailableDevicesUpdated(availableDevices)
        }
    }

    /**
     * Both outcome fields default to null and are decoded independently, so this class does not
     * itself require exactly one of them. The visitor receives requestId together with whatever
     * error or raw success JSON was present.
     */
    @Serializable
    @SerialName("request-completed")
    data class RequestCompleted(
        val requestId: RequestId,
        /// result of a failure is expected to be a RequestError
        val requestError: RequestError? = null,
        /// raw JSON result of a successful request
        val requestSuccess: JsonElement? = null,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRequestCompleted(requestId, requestError, requestSuccess)
        }
    }

    /**
     * On decode, any JSON element is replaced by a string primitive holding its JSON text, so
     * String.serializer accepts objects, arrays and numbers. For example, {"a":1} becomes the
     * string {"a":1}, and a JSON string "hi" keeps its quotes, becoming "hi" with the quote
     * characters included. Encoding is not overridden.
     */
    object JsonAsStringSerializer : JsonTransformingSerializer<String>(String.serializer()) {
        public override fun transformDeserialize(element: JsonElement): JsonElement {
            return JsonPrimitive(element.toString())
        }
    }

    /**
     * msgData stays an untyped JsonElement and may be absent (null), while the sender string from
     * is required.
     */
    @Serializable
    @SerialName("app-message")
    data class AppMessage(val msgData: JsonElement? = null, val from: String) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAppMessage(msgData, from)
        }
    }

    @Serializable
    @SerialName("participant-counts-updated")
    data class ParticipantCountsUpdated(
        @SerialName("hidden") var hiddenParticipants: Int,
        @SerialName("present") var presentParticipants: Int,
    ) : DailyEventBase() {
        /**
         * ParticipantCounts takes present before hidden, the reverse of declaration order. For
         * example, {"hidden":2,"present":5} yields ParticipantCounts(5, 2).
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantCountsUpdated(ParticipantCounts(presentParticipants, hiddenParticipants))
        }
    }

    /**
     * Only previousThreshold is optional. stats, quality and threshold must all appear in the
     * payload.
     */
    @Serializable
    @SerialName("network-stats-updated")
    internal data class NetworkStatsUpdated(
        var stats: DetailedNetworkStats,
        var quality: Int,
        var threshold: Threshold,
        var previousThreshold: Threshold? = null

    ) : DailyEventBase() {
        /**
         * The four decoded fields are packed positionally into a single NetworkStats, so the
         * visitor gets one object instead of four arguments.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onNetworkStatsUpdated(
                NetworkStats(
                    stats, quality, threshold, previousThreshold
                )
            )
        }
    }

    /**
     * The whole RecordingStatus object is forwarded as decoded.
     */
    @Serializable
    @SerialName("recording-started")
    internal data class RecordingStarted(val status: RecordingStatus) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingStarted(status)
        }
    }

    /**
     * StreamIdSerializer converts the JSON value into a StreamId, and that id alone is forwarded.
     */
    @Serializable
    @SerialName("recording-stopped")
    data class RecordingStopped(@Serializable(with = StreamIdSerializer::class)val streamId: StreamId): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingStopped(streamId)
        }
    }

    /**
     * Decodes the stream id the same way as RecordingStopped and adds a required message string.
     */
    @Serializable
    @SerialName("recording-error")
    data class RecordingError(@Serializable(with = StreamIdSerializer::class)val streamId: StreamId, val message: String): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingError(streamId, message)
        }
    }

    /**
     * The whole LiveStreamStatus object is forwarded as decoded.
     */
    @Serializable
    @SerialName("live-stream-started")
    data class LiveStreamStarted(val status: LiveStreamStatus): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLiveStreamStarted(status)
        }
    }

    /**
     * Uses the same StreamIdSerializer conversion as the recording events.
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

    /**
     * Pairs the converted stream id with a required message, passed on in that order.
     */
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

    /**
     * Has the same shape as LiveStreamError but is routed to the warning callback.
     */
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

    /**
     * The expression body returns the visitor call's Unit result directly.
     */
    @Serializable
    @SerialName("transcription-started")
    data class TranscriptionStarted(
        val status: TranscriptionStatus,
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor): Unit =
            visitor.onTranscriptionStarted(status)
    }

    /**
     * updatedBy is nullable but has no default, so with default Json settings the key must be
     * present, and a null value reaches the visitor as null. stoppedByError is always required.
     */
    @Serializable
    @SerialName("transcription-stopped")
    data class TranscriptionStopped(

        @Serializable(with = PeerIdSerializer::class)
        val updatedBy: ParticipantId?,

        val stoppedByError: Boolean,
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor): Unit =
            visitor.onTranscriptionStopped(updatedBy, stoppedByError)
    }

    /**
     * rawResponse is optional, and each of its values is decoded through
     * DailyJsonElementSerializer into a DailyJsonElement, keyed by plain strings.
     */
    @Serializable
    @SerialName("transcription-message")
    @Suppress("ConstructorParameterNaming")
    internal data class TranscriptionMessage(
        @Serializable(PeerIdSerializer::class)
        val participantId: ParticipantId,
        val text: String,
        val timestamp: String,
        val rawResponse: Map<String, @Serializable(DailyJsonElementSerializer::class) DailyJsonElement>? = null,
    ) : DailyEventBase() {
        /**
         * The four fields are copied by name into a TranscriptionMessageData, so the visitor gets
         * one object; a missing rawResponse stays null.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionMessage(
                message = TranscriptionMessageData(
                    participantId = participantId,
                    text = text,
                    timestamp = timestamp,
                    rawResponse = rawResponse,
                )
            )
        }
    }

    /**
     * Carries only a message, which visit forwards as a named argument.
     */
    @Serializable
    @SerialName("transcription-error")
    internal data class TranscriptionError(
        val message: String,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onTranscriptionError(
                message = message,
            )
        }
    }
}
