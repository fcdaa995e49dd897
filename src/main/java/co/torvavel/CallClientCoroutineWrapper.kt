/*
 * Turns the callback-driven operations of a CallClient into suspend functions, and passes its
 * plain getters straight through to the same client. Each suspend method builds a callback object
 * around the current continuation inside suspendCoroutine and hands it to the matching client
 * method. The coroutine stays suspended until that callback resumes it with a RequestResult or a
 * RequestResultWithData. That value then goes to checkResult or checkResultWithData, which either
 * returns quietly, returns the success payload, or throws OperationFailedException whose message
 * starts with a fixed operation label. The getters hold no state of their own and never suspend.
 */
package co.torvavel

import co.torvavel.exception.OperationFailedException
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.MeetingToken
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.Participants
import co.torvavel.model.Recipient
import co.torvavel.model.RemoteParticipantUpdate
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.TrackSubscriptionStateUpdate
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.customtrack.CustomVideoSource
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.model.streaming.StreamingStartMode
import co.torvavel.model.streaming.StreamingUpdateSettings
import co.torvavel.model.transcription.StartTranscriptionProperties
import co.torvavel.settings.ClientSettingsUpdate
import co.torvavel.settings.InputSettings
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.PublishingSettingsUpdate
import co.torvavel.settings.Update
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionState
import kotlin.coroutines.suspendCoroutine

/**
 * A wrapper class for [CallClient] that provides coroutine-based suspend functions
 * as an alternative to the callback-based API.
 *
 * Each suspend function will suspend until the corresponding callback-based operation
 * completes, and will throw an [OperationFailedException] if the operation fails.
 *
 * @see CallClient
 */
class CallClientCoroutineWrapper(val client: CallClient) {
    /**
     * Resolves to the CallJoinData the listener resumes with. With a token or settings of null,
     * the nulls reach client.join unchanged, so any defaulting happens in the client. If the join
     * fails with an error message "timeout", the caller sees OperationFailedException("join
     * failed: timeout").
     */
    suspend fun join(
        url: String,
        meetingToken: MeetingToken? = null,
        clientSettings: ClientSettingsUpdate? = null
    ): CallJoinData {
        // The label is used only to build the exception message in checkResultWithData, not to
        // pick the client method.
        val name = "join"
        // suspendCoroutine runs its block at once on the calling coroutine. The value passed when
        // the continuation is resumed becomes the second argument here. If the listener resumes
        // inside the block, suspendCoroutine returns without suspending at all.
        return checkResultWithData(name, suspendCoroutine {
            client.join(url, meetingToken, clientSettings, CallJoinDataResumeListener(it))
        })
    }

    /**
     * A failure reported through SetUserNameCallback becomes "setUserName failed: <msg>". A
     * success returns Unit with no data.
     */
    suspend fun setUserName(userName: String) {
        val name = "setUserName"
        checkResult(name, suspendCoroutine {
            client.setUserName(userName, SetUserNameCallback(it))
        })
    }

    /**
     * The whole map goes to the client in one call and is checked as one result, so a single error
     * fails the update for every id in it. An empty map is not filtered out here.
     */
    suspend fun updateRemoteParticipants(updatesById: Map<ParticipantId, RemoteParticipantUpdate>) {
        val name = "updateRemoteParticipants"
        checkResult(name, suspendCoroutine {
            client.updateRemoteParticipants(updatesById, UpdateRemoteParticipantsCallback(it))
        })
    }

    /**
     * The list is forwarded as given, so duplicates or an empty list are left to the client to
     * handle.
     */
    suspend fun ejectRemoteParticipants(ids: List<ParticipantId>) {
        val name = "ejectRemoteParticipants"
        checkResult(name, suspendCoroutine {
            client.ejectRemoteParticipants(ids, EjectRemoteParticipantsCallback(it))
        })
    }

    /**
     * Suspends until the send is confirmed or rejected. No retry is done here.
     */
    suspend fun sendAppMessage(
        message: String,
        recipient: Recipient,
    ) {
        val name = "sendAppMessage"
        checkResult(name, suspendCoroutine {
            client.sendAppMessage(message, recipient, SendAppMessageCallback(it))
        })
    }

    /**
     * The device id string is forwarded unchecked. The current value can be read back
     * synchronously through audioDevice().
     */
    suspend fun setAudioDevice(deviceId: String) {
        val name = "setAudioDevice"
        checkResult(name, suspendCoroutine {
            client.setAudioDevice(deviceId, SetAudioDeviceCallback(it))
        })
    }


    /**
     * The Update wrapper is passed through unchanged, so whatever it carries reaches the client as
     * is. The resulting state is readable through inputs().
     */
    suspend fun updateInputs(inputSettings: Update<InputSettingsUpdate>) {
        val name = "updateInputs"
        checkResult(name, suspendCoroutine {
            client.updateInputs(inputSettings, UpdateInputsCallback(it))
        })
    }

    suspend fun updateSubscriptionsForParticipants(forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>) {
        // The label here is "updateSubscriptions", the same one the profile-keyed and combined
        // variants use. A failure message alone therefore does not tell these three methods apart.
        val name = "updateSubscriptions"
        checkResult(name, suspendCoroutine {
            client.updateSubscriptionsForParticipants(forParticipants, UpdateSubscriptionsForParticipantsCallback(it))
        })
    }

    /**
     * Same flow as the participant-keyed variant, but the map is keyed by SubscriptionProfile and
     * completes through UpdateSubscriptionsForProfilesCallback.
     */
    suspend fun updateSubscriptionsForParticipantsWithProfiles(forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>) {
        val name = "updateSubscriptions"
        checkResult(name, suspendCoroutine {
            client.updateSubscriptionsForParticipantsWithProfiles(
                forParticipantsWithProfiles,
                UpdateSubscriptionsForProfilesCallback(it)
            )
        })
    }

    /**
     * Both maps go to the client in a single request, and one result covers the pair. One error
     * means the caller cannot tell which map caused it.
     */
    suspend fun updateSubscriptions(
        forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>,
        forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>
    ) {
        val name = "updateSubscriptions"
        checkResult(name, suspendCoroutine {
            client.updateSubscriptions(
                forParticipants,
                forParticipantsWithProfiles,
                UpdateSubscriptionsCallback(it)
            )
        })
    }

    /**
     * These are profile-level media settings, as opposed to per-participant settings. They can be
     * read back through subscriptionProfiles().
     */
    suspend fun updateSubscriptionProfiles(subscriptionProfiles: Map<SubscriptionProfile, Update<MediaSubscriptionSettingsUpdate>>) {
        val name = "updateSubscriptionProfiles"
        checkResult(
            name, suspendCoroutine {
                client.updateSubscriptionProfiles(subscriptionProfiles, UpdateSubscriptionProfilesCallback(it))
            }
        )
    }

    /**
     * Completes through UpdatePublishingCallback. Current values are available from publishing().
     */
    suspend fun updatePublishing(publishSettings: Update<PublishingSettingsUpdate>) {
        val name = "updatePublishing"
        checkResult(name, suspendCoroutine {
            client.updatePublishing(publishSettings, UpdatePublishingCallback(it))
        })
    }

    /**
     * Returns the StreamId carried by the success result. streamingSettings and streamId default
     * to null, and forceNew defaults to StreamingStartMode.onlyIfNotAlreadyStreaming. All four
     * arguments are forwarded in the same order.
     */
    suspend fun startLiveStream(
        endpoints: LiveStreamEndpoints,
        streamingSettings: StreamingSettings? = null,
        streamId: StreamId? = null,
        forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming
    ): StreamId {
        val name = "startLiveStream"
        return checkResultWithData(name, suspendCoroutine {
            client.startLiveStream(
                endpoints, streamingSettings, streamId, forceNew, StartLiveStreamCallback(it)
            )
        })
    }

    /**
     * Only accepts the Preconfigured kind of LiveStreamEndpoints. A null streamId is forwarded
     * unchanged rather than resolved here.
     */
    suspend fun addLiveStreamingEndpoints(
        endpoints: LiveStreamEndpoints.Preconfigured,
        streamId: StreamId? = null
    ) {

        val name = "addLiveStreamingEndpoints"
        checkResult(name, suspendCoroutine {
            client.addLiveStreamingEndpoints(endpoints, streamId, AddLiveStreamingEndpointsCallback(it))
        })
    }

    /**
     * Mirrors addLiveStreamingEndpoints, with the same endpoint type and the same streamId
     * handling.
     */
    suspend fun removeLiveStreamingEndpoints(
        endpoints: LiveStreamEndpoints.Preconfigured,
        streamId: StreamId? = null
    ) {
        val name = "removeLiveStreamingEndpoints"
        checkResult(name, suspendCoroutine {
            client.removeLiveStreamingEndpoints(endpoints, streamId, RemoveLiveStreamingEndpointsCallback(it))
        })
    }

    /**
     * A streamId of null is handed to the client as null. Which stream that stops is up to the
     * client.
     */
    suspend fun stopLiveStream(streamId: StreamId? = null) {
        val name = "stopLiveStream"
        checkResult(name, suspendCoroutine {
            client.stopLiveStream(streamId, StopLiveStreamCallback(it))
        })
    }

    /**
     * Takes StreamingUpdateSettings, not the StreamingSettings used when starting.
     */
    suspend fun updateLiveStream(
        streamingSettings: StreamingUpdateSettings,
        streamId: StreamId? = null
    ) {
        val name = "updateLiveStream"
        checkResult(name, suspendCoroutine {
            client.updateLiveStream(streamingSettings, streamId, UpdateLiveStreamCallback(it))
        })
    }

    /**
     * Works like startLiveStream without endpoints. The StreamId of the recording comes back from
     * the success payload.
     */
    suspend fun startRecording(
        streamingSettings: StreamingSettings? = null,
        streamId: StreamId? = null,
        forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming
    ): StreamId {
        val name = "startRecording"
        return checkResultWithData(
            name, suspendCoroutine {
                client.startRecording(streamingSettings, streamId, forceNew, StartRecordingCallback(it))
            }
        )
    }

    /**
     * `return checkResult(...)` returns Unit, so it behaves the same as the plain calls above. A
     * null intervalMs is forwarded for the client to interpret.
     */
    suspend fun startRemoteParticipantsAudioLevelObserver(intervalMs: Long? = null) {
        val name = "startRemoteParticipantsAudioLevelObserver"
        return checkResult(name, suspendCoroutine {
            client.startRemoteParticipantsAudioLevelObserver(intervalMs, StartRemoteParticipantsAudioLevelObserverCallback(it))
        })
    }

    /**
     * Pairs with the start call above. Sampled levels are read through
     * remoteParticipantsAudioLevel().
     */
    suspend fun stopRemoteParticipantsAudioLevelObserver() {
        val name = "stopRemoteParticipantsAudioLevelObserver"
        return checkResult(name, suspendCoroutine {
            client.stopRemoteParticipantsAudioLevelObserver(StopRemoteParticipantsAudioLevelObserverCallback(it))
        })
    }

    /**
     * Same shape as the remote observer. The level itself is read through localAudioLevel().
     */
    suspend fun startLocalAudioLevelObserver(intervalMs: Long? = null) {
        val name = "startLocalAudioLevelObserver"
        return checkResult(name, suspendCoroutine {
            client.startLocalAudioLevelObserver(intervalMs, StartLocalAudioLevelObserverCallback(it))
        })
    }

    suspend fun stopLocalAudioLevelObserver() {
        val name = "stopLocalAudioLevelObserver"
        return checkResult(name, suspendCoroutine {
            client.stopLocalAudioLevelObserver(StopLocalAudioLevelObserverCallback(it))
        })
    }

    /**
     * Uses the same null-streamId forwarding as stopLiveStream.
     */
    suspend fun stopRecording(streamId: StreamId? = null) {
        val name = "stopRecording"
        return checkResult(name, suspendCoroutine {
            client.stopRecording(streamId, StopRecordingCallback(it))
        })
    }

    suspend fun updateRecording(
        streamingSettings: StreamingUpdateSettings,
        streamId: StreamId? = null
    ) {
        val name = "updateRecording"
        return checkResult(name, suspendCoroutine {
            client.updateRecording(streamingSettings, streamId, UpdateRecordingCallback(it))
        })
    }

    /**
     * The properties object is forwarded whole through StartTranscriptionCallback.
     */
    suspend fun startTranscription(
        properties: StartTranscriptionProperties
    ) {
        val name = "startTranscription"
        return checkResult(name, suspendCoroutine {
            client.startTranscription(properties, StartTranscriptionCallback(it))
        })
    }

    suspend fun stopTranscription() {
        val name = "stopTranscription"
        return checkResult(name, suspendCoroutine {
            client.stopTranscription(StopTranscriptionCallback(it))
        })
    }

    /**
     * Suspends until the client reports that leave finished or failed. A failure becomes "leave
     * failed: <msg>".
     */
    suspend fun leave() {
        val name = "leave"
        return checkResult(name, suspendCoroutine {
            client.leave(LeaveCallback(it))
        })
    }

    suspend fun setInputsEnabled(camera: Boolean? = null, microphone: Boolean? = null) {
        // The label is "setInputEnabled", singular, so failure messages read "setInputEnabled
        // failed: ...". A null for camera or microphone is forwarded as null.
        val name = "setInputEnabled"
        return checkResult(name, suspendCoroutine {
            client.setInputsEnabled(camera, microphone, SetInputsEnabledCallback(it))
        })
    }

    /**
     * Same null handling as setInputsEnabled, applied to publishing instead of inputs.
     */
    suspend fun setIsPublishing(camera: Boolean? = null, microphone: Boolean? = null) {
        val name = "setIsPublishing"
        return checkResult(name, suspendCoroutine {
            client.setIsPublishing(camera, microphone, SetIsPublishingCallback(it))
        })
    }

    /**
     * This is one of three overloads, plus setSubscriptionStateForParticipantMedia, that all
     * report failures as "setSubscriptionState failed: ...". They differ in the callback class
     * used.
     */
    suspend fun setSubscriptionState(participantId: ParticipantId, state: SubscriptionState) {
        val name = "setSubscriptionState"
        return checkResult(name, suspendCoroutine {
            client.setSubscriptionState(participantId, state, SetSubscriptionStateCallback(it))
        })
    }

    /**
     * All four media states default to null and are forwarded as given. Any subset can be set in
     * one call, completing through SetMediaSubscriptionStatesCallback.
     */
    suspend fun setSubscriptionState(
        participantId: ParticipantId,
        camera: SubscriptionState? = null,
        microphone: SubscriptionState? = null,
        screenVideo: SubscriptionState? = null,
        screenAudio: SubscriptionState? = null
    ) {
        val name = "setSubscriptionState"
        return checkResult(name, suspendCoroutine {
            client.setSubscriptionState(
                participantId,
                camera,
                microphone,
                screenVideo,
                screenAudio,
                SetMediaSubscriptionStatesCallback(it)
            )
        })
    }

    /**
     * A map form that sets one state per participant in a single request, with a single result
     * checked.
     */
    suspend fun setSubscriptionState(participantIdToState: Map<ParticipantId, SubscriptionState>) {
        val name = "setSubscriptionState"
        return checkResult(name, suspendCoroutine {
            client.setSubscriptionState(participantIdToState, SetSubscriptionStatesCallback(it))
        })
    }

    /**
     * Takes per-track updates keyed by participant. It shares the "setSubscriptionState" label
     * with the overloads above.
     */
    suspend fun setSubscriptionStateForParticipantMedia(
        participantIdToTracks: Map<ParticipantId, TrackSubscriptionStateUpdate>
    ) {
        val name = "setSubscriptionState"
        return checkResult(name, suspendCoroutine {
            client.setSubscriptionStateForParticipantMedia(
                participantIdToTracks,
                SetSubscriptionStateForParticipantMediaCallback(it)
            )
        })
    }

    /**
     * Single-participant form. The map overload below covers many participants in one request.
     */
    suspend fun setSubscriptionProfile(participantId: ParticipantId, profile: SubscriptionProfile) {
        val name = "setSubscriptionProfile"
        return checkResult(name, suspendCoroutine {
            client.setSubscriptionProfile(participantId, profile, SetSubscriptionProfileCallback(it))
        })
    }

    /**
     * Completes through SetSubscriptionProfilesCallback, a different callback from the
     * single-participant form.
     */
    suspend fun setSubscriptionProfile(participantIdToProfile: Map<ParticipantId, SubscriptionProfile>) {
        val name = "setSubscriptionProfile"
        return checkResult(name, suspendCoroutine {
            client.setSubscriptionProfile(participantIdToProfile, SetSubscriptionProfilesCallback(it))
        })
    }

    /**
     * Returns the CallConfiguration from the success payload. The token defaults to null and is
     * forwarded as is.
     */
    suspend fun callConfigFor(url: String, token: MeetingToken? = null): CallConfiguration {
        val name = "callConfigFor"
        return checkResultWithData(name, suspendCoroutine {
            client.callConfigFor(url, token, CallConfigurationResumeListener(it))
        })
    }

    /**
     * The track parameter is already called name, so the label uses methodName to avoid shadowing
     * it.
     */
    suspend fun addCustomAudioTrack(name: CustomTrackName, source: CustomAudioSource): Unit {
        val methodName = "addCustomAudioTrack"
        checkResult(methodName, suspendCoroutine {
            client.addCustomAudioTrack(name, source, AddCustomAudioTrackCallback(it))
        })
    }

    /**
     * Same label and checking pattern as addCustomAudioTrack, with an update callback.
     */
    suspend fun updateCustomAudioTrack(name: CustomTrackName, source: CustomAudioSource): Unit {
        val methodName = "updateCustomAudioTrack"
        checkResult(methodName, suspendCoroutine {
            client.updateCustomAudioTrack(name, source, UpdateCustomAudioTrackCallback(it))
        })
    }

    suspend fun removeCustomAudioTrack(name: CustomTrackName): Unit {
        val methodName = "removeCustomAudioTrack"
        checkResult(methodName, suspendCoroutine {
            client.removeCustomAudioTrack(name, RemoveCustomAudioTrackCallback(it))
        })
    }

    /**
     * The video counterpart of addCustomAudioTrack, taking a CustomVideoSource.
     */
    suspend fun addCustomVideoTrack(name: CustomTrackName, source: CustomVideoSource): Unit {
        val methodName = "addCustomVideoTrack"
        checkResult(methodName, suspendCoroutine {
            client.addCustomVideoTrack(name, source, AddCustomVideoTrackCallback(it))
        })
    }

    suspend fun updateCustomVideoTrack(name: CustomTrackName, source: CustomVideoSource): Unit {
        val methodName = "updateCustomVideoTrack"
        checkResult(methodName, suspendCoroutine {
            client.updateCustomVideoTrack(name, source, UpdateCustomVideoTrackCallback(it))
        })
    }

    /**
     * Removal needs only the track name, with no source.
     */
    suspend fun removeCustomVideoTrack(name: CustomTrackName): Unit {
        val methodName = "removeCustomVideoTrack"
        checkResult(methodName, suspendCoroutine {
            client.removeCustomVideoTrack(name, RemoveCustomVideoTrackCallback(it))
        })
    }

    /**
     * The synchronous getters from here on call the client directly. They do not suspend, and they
     * do not turn client exceptions into OperationFailedException.
     */
    fun audioDevice(): String? = client.audioDevice()

    fun subscriptions(): Map<ParticipantId, SubscriptionSettings> = client.subscriptions()

    fun subscriptionProfiles(): Map<SubscriptionProfile, MediaSubscriptionSettings> =
        client.subscriptionProfiles()

    fun inputs(): InputSettings = client.inputs()

    fun publishing(): PublishingSettings = client.publishing()

    fun participants(): Participants = client.participants()

    fun callState(): CallState = client.callState()

    /**
     * Returns whatever client.addListener returns. Listeners are kept by the client, not by this
     * wrapper.
     */
    fun addListener(callClientListener: CallClientListener) = client.addListener(callClientListener)

    fun removeListener(callClientListener: CallClientListener) = client.removeListener(callClientListener)

    fun availableDevices(): AvailableDevices = client.availableDevices()

    fun activeSpeaker(): Participant? = client.activeSpeaker()

    /**
     * Delegates directly. This wrapper keeps no separate state to clear.
     */
    fun release() = client.release()

    /**
     * This calls the client's getNetworkStats(), so each call returns whatever the client holds
     * at that moment.
     */
    fun getNetworkStats(): NetworkStats = client.getNetworkStats()

    /**
     * Read synchronously from the client at call time, like the other getters.
     */
    fun participantCounts(): ParticipantCounts = client.participantCounts()

    fun localAudioLevel(): Float = client.localAudioLevel()

    fun remoteParticipantsAudioLevel(): Map<ParticipantId, Float> = client.remoteParticipantsAudioLevel()

    /**
     * A null error means success and the method returns normally. Otherwise the error's msg is
     * prefixed with the label, for example "updatePublishing failed: <msg>".
     */
    private fun checkResult(name: String, result: RequestResult) {
        result.error?.let { throw OperationFailedException("$name failed: ${it.msg}") }
    }

    /**
     * The error is checked before the payload is read, so an error always wins even if success is
     * also set.
     */
    private fun <T : Any> checkResultWithData(
        name: String,
        result: RequestResultWithData<T>,
    ): T {
        result.error?.let { throw OperationFailedException("$name failed: ${it.msg}") }
        // When error is null and success is also null, `!!` throws NullPointerException, not
        // OperationFailedException.
        return result.success!!
    }
}
