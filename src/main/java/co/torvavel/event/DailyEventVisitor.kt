/*
 * Declares the callback contract through which call events reach an implementation, one method per
 * event kind, grouped as participant changes, devices, call state, settings, app messages, request
 * results, counts and stats, then recordings, live streams and transcriptions. The interface holds
 * no state and imposes no call order; each method only names the data an event carries.
 */
package co.torvavel.event

import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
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
import kotlinx.serialization.json.JsonElement

/**
 * Receives call events. Every method is abstract, so an implementation must define each one, even
 * with an empty body.
 */
interface DailyEventVisitor {

    fun onParticipantJoined(participant: Participant)
    fun onParticipantUpdated(participant: Participant)
    /**
     * The leave reason arrives alongside the participant.
     */
    fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason)

    /**
     * The participant is nullable, so an implementation must handle a call without an active
     * speaker value.
     */
    fun onActiveSpeakerChanged(participant: Participant?)

    fun onAvailableDevicesUpdated(availableDevices: AvailableDevices)

    fun onError(message: String)

    /**
     * The configuration is nullable, so a state update can arrive without it.
     */
    fun onCallStateUpdated(state: CallState, callConfiguration: CallConfiguration?)

    fun onInputsUpdated(inputSettings: InputSettings)
    /**
     * One entry per participant, keyed by participant id.
     */
    fun onSubscriptionsUpdated(subscriptionSettings: Map<ParticipantId, SubscriptionSettings>)
    /**
     * Levels for remote participants only. The local level arrives through onLocalAudioLevel.
     */
    fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>)
    fun onLocalAudioLevel(audioLevel: Float)
    /**
     * This map is keyed by subscription profile, unlike onSubscriptionsUpdated, which is keyed by
     * participant id.
     */
    fun onSubscriptionProfilesUpdated(subscriptionProfileSettings: Map<SubscriptionProfile, MediaSubscriptionSettings>)

    fun onPublishingUpdated(publishingSettings: PublishingSettings)
    /**
     * The message body may be null, and the sender is a plain String rather than a ParticipantId.
     */
    fun onAppMessage(msgData: JsonElement?, from: String)

    /**
     * Both requestError and requestSuccess are nullable. The requestId links this result to the
     * request that caused it.
     */
    fun onRequestCompleted(requestId: RequestId, requestError: RequestError?, requestSuccess: JsonElement?)

    fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts)

    fun onNetworkStatsUpdated(newNetworkStats: NetworkStats)

    // Recordings
    fun onRecordingStarted(status: RecordingStatus)
    /**
     * Stop and error events carry only the stream id, so matching them to a started recording
     * relies on that id.
     */
    fun onRecordingStopped(streamId: StreamId)
    fun onRecordingError(streamId: StreamId, error: String)

    // Livestreaming
    fun onLiveStreamStarted(status: LiveStreamStatus)
    /**
     * As with recordings, only the stream id identifies which live stream stopped.
     */
    fun onLiveStreamStopped(streamId: StreamId)
    fun onLiveStreamError(streamId: StreamId, error: String)
    fun onLiveStreamWarning(streamId: StreamId, msg: String)

    // Transcriptions
    fun onTranscriptionStarted(status: TranscriptionStatus)
    /**
     * The stopping participant is nullable; stoppedByError tells an error-driven stop apart from a
     * requested one.
     */
    fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean)
    fun onTranscriptionMessage(message: TranscriptionMessageData)
    fun onTranscriptionError(message: String)
}
