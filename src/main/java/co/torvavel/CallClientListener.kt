/*
 * Declares the callbacks a CallClient listener can receive, grouped into call state and settings,
 * participants, subscriptions, audio levels, devices, app messages, counts and network stats,
 * recording, live streaming, transcription and errors. Every method has an empty default body, so
 * an implementer overrides only the events it needs and the rest do nothing. The interface holds
 * no state and sets no call order of its own. Values such as ParticipantId keys and StreamId
 * handles are what let separate events refer to the same participant or stream.
 */
package co.torvavel

import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallState
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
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

/**
 * Listener for events from the CallClient
 */
interface CallClientListener {

    // -------------------------------------------------------------------------------------------
    // Call state and settings updates

    /**
     * The call state
     */
    fun onCallStateUpdated(state: CallState) {}
    /**
     * Input settings update
     */
    fun onInputsUpdated(inputSettings: InputSettings) {}
    /**
     * Publishing settings update
     */
    fun onPublishingUpdated(publishingSettings: PublishingSettings) {}

    // -------------------------------------------------------------------------------------------
    // Participant updates

    /**
     * Participant has left
     */
    fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) {}
    /**
     * Participant has joined
     */
    fun onParticipantJoined(participant: Participant) {}
    /**
     * Participant information update
     */
    fun onParticipantUpdated(participant: Participant) {}
    /**
     * The argument is nullable, so an override must handle a null active speaker rather than
     * assume one is always set.
     */
    fun onActiveSpeakerChanged(activeSpeaker: Participant?) {}

    // -------------------------------------------------------------------------------------------
    // Configuration updates

    /**
     * Subscription information update
     * @param subscriptions Subscription settings by participant
     */
    fun onSubscriptionsUpdated(subscriptions: Map<ParticipantId, SubscriptionSettings>) {}
    /** Subscription profiles update */
    fun onSubscriptionProfilesUpdated(subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) {}

    // -------------------------------------------------------------------------------------------
    // Audio updates

    fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>) {}
    /**
     * Unlike the remote callback, which maps each ParticipantId to a Float, this reports one Float
     * for the local side.
     */
    fun onLocalAudioLevel(audioLevel: Float) {}

    // -------------------------------------------------------------------------------------------
    // Other updates

    fun onAvailableDevicesUpdated(availableDevices: AvailableDevices) {}

    // -------------------------------------------------------------------------------------------
    // Messages

    fun onAppMessage(message: String, from: ParticipantId) {}
    /**
     * Unlike onAppMessage, no sender ParticipantId comes with this message.
     */
    fun onAppMessageFromRestApi(message: String) {}

    // -------------------------------------------------------------------------------------------
    // Participant counts and network statistics

    fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) {}
    /**
     * Each call hands over the whole new statistics value, not a delta to merge.
     */
    fun onNetworkStatsUpdated(newNetworkStatistics: NetworkStats) {}

    // -------------------------------------------------------------------------------------------
    // Call recording events

    fun onRecordingStarted(status: RecordingStatus) {}
    /**
     * Stop and error events carry only a StreamId, the same type StartRecordingCallback resumes
     * with, so listeners can match them to their request.
     */
    fun onRecordingStopped(streamId: StreamId) {}
    /**
     * The message is a plain String, separate from the general onError callback.
     */
    fun onRecordingError(streamId: StreamId, message: String) {}

    // -------------------------------------------------------------------------------------------
    // Live streaming events

    fun onLiveStreamStarted(status: LiveStreamStatus) {}
    /**
     * The StreamId is the same type StartLiveStreamCallback resumes with.
     */
    fun onLiveStreamStopped(streamId: StreamId) {}
    /**
     * Errors and warnings arrive through separate callbacks, each with a StreamId and text.
     */
    fun onLiveStreamError(streamId: StreamId, message: String) {}
    /**
     * A warning has its own callback, so overriding only the error callback misses it.
     */
    fun onLiveStreamWarning(streamId: StreamId, message: String) {}

    // -------------------------------------------------------------------------------------------
    // Transcription events

    fun onTranscriptionStarted(status: TranscriptionStatus) {}
    /**
     * updatedBy may be null, and stoppedByError tells an error stop apart from a requested one.
     */
    fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean) {}
    /**
     * Each transcription message arrives as one TranscriptionMessageData value.
     */
    fun onTranscriptionMessage(data: TranscriptionMessageData) {}
    /**
     * No StreamId or participant accompanies a transcription error, only the text.
     */
    fun onTranscriptionError(message: String) {}

    // -------------------------------------------------------------------------------------------
    // Errors

    fun onError(message: String) {}
}
