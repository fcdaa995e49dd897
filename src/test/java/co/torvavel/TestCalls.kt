/*
 * Helpers shared by the tests: they make and release clients, join rooms, turn listener-style
 * requests into plain return values and keep every listener callback for later assertions. Results
 * reach the listeners through the main looper, so the helpers run it with idle. waitFor also moves
 * Robolectric's clock and sleeps, so timers and other threads can make progress. Every client that
 * newClient makes goes into one list, which releaseAll empties after a test.
 */
package co.torvavel

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallState
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.webrtc.GeneratedCameraCapturer
import java.time.Duration
import java.util.UUID
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Runs what the main looper has queued. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Advances the clock until [condition] holds, so the call core's timers and threads run. */
fun waitFor(condition: () -> Boolean) {
    // 30_000_000_000 ns is 30 s of wall time. Each pass checks the condition first, so a condition
    // that already holds returns without advancing anything. Otherwise the pass advances the
    // looper's clock by 20 ms and sleeps 5 ms of real time so other threads can run.
    val deadline = System.nanoTime() + 30_000_000_000
    while (System.nanoTime() < deadline) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
    // fail throws an AssertionError, so a condition still unmet after 30 s fails the calling test.
    fail("Condition not met")
}

/** A static field of CallClient, such as its camera capturer. */
fun callClientField(name: String): Any? = CallClient::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)

/**
 * Reads the static cameraCapturer field by reflection. get(null) only works for static fields. A
 * null value stays null, and a value of another type makes the cast throw ClassCastException.
 */
fun cameraCapturer() = callClientField("cameraCapturer") as GeneratedCameraCapturer?

/** A back camera "0" and a front camera "1". */
fun addCameras() {
    // The cameras are registered with Robolectric's shadow of the application's CameraManager, and
    // each one gets only LENS_FACING set in its characteristics.
    val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
    for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(manager).addCamera(id, characteristics)
    }
}

/** A room of its own for each test: the call core outlives a test. */
fun roomUrl() = "https://calls.example.test/room-${UUID.randomUUID()}"

/**
 * Every client made by newClient since the last releaseAll, in creation order; it is a plain list
 * used from the test thread.
 */
private val created = ArrayList<CallClient>()

/**
 * The Recorder is added as a listener before the client is returned, so it keeps every event from
 * the start. The client goes into created so the teardown releases it even when the test fails
 * midway.
 */
fun newClient(): Pair<CallClient, Recorder> {
    val client = CallClient(RuntimeEnvironment.getApplication()).also { created.add(it) }
    return client to Recorder().also { client.addListener(it) }
}

/** Releases the clients of a test, and with the last one the shared context. */
fun releaseAll() {
    // Each client is released in creation order, and the list is then cleared so a later call does
    // not release them twice.
    created.forEach { it.release() }
    created.clear()
    // Waits until the shared context reports that it is no longer initialized, so the next test
    // begins without it; if it stays initialized for 30 s, waitFor fails the teardown.
    waitFor { !CallClientSharedContext.initialized }
}

/** Joins and waits for the join's result. */
fun CallClient.joinNow(url: String): CallClient {
    // Set by the listener; it stays null if the join never answers while the looper runs.
    var result: RequestResultWithData<*>? = null
    join(url, listener = { result = it })
    idle()
    // result?.isError != false holds both when no result came (null) and when the join failed. A
    // missing answer therefore fails the test too, with the message join failed: null.
    if (result?.isError != false) fail("join failed: ${result?.error}")
    return this
}

/** Makes a request through [call] and returns its result. */
fun request(call: (listener: (RequestResult) -> Unit) -> Unit): RequestResult {
    var result: RequestResult? = null
    // The call receives a listener that only stores the result; idle then runs the main looper so
    // that a result posted there arrives before it is read.
    call { result = it }
    idle()
    // If there is still no result after idle, the listener was not called while the looper ran,
    // and this throws an AssertionError. An error result is returned as it is, so callers check
    // isError.
    return result ?: throw AssertionError("No result")
}

/**
 * Works like request, for calls whose result carries data of type T, such as a StreamId.
 */
fun <T> requestWithData(call: (listener: (RequestResultWithData<T>) -> Unit) -> Unit): RequestResultWithData<T> {
    var result: RequestResultWithData<T>? = null
    call { result = it }
    idle()
    return result ?: throw AssertionError("No result")
}

/** Keeps what a CallClientListener is told. */
class Recorder : CallClientListener {
    /**
     * Each callback is appended to its own list in the order the events arrive, so tests can check
     * counts and first, last or single entries.
     */
    val states = ArrayList<CallState>()
    val joined = ArrayList<Participant>()
    val updated = ArrayList<Participant>()
    val left = ArrayList<Pair<Participant, ParticipantLeftReason>>()
    val appMessages = ArrayList<Pair<String, ParticipantId>>()
    val restApiMessages = ArrayList<String>()
    val inputs = ArrayList<InputSettings>()
    val publishing = ArrayList<PublishingSettings>()
    val subscriptions = ArrayList<Map<ParticipantId, SubscriptionSettings>>()
    val profiles = ArrayList<Map<SubscriptionProfile, MediaSubscriptionSettings>>()
    val counts = ArrayList<ParticipantCounts>()
    /**
     * Stop events have no list of their own: they go into this log as text, such as
     * live-stream-stopped followed by the stream's UUID, and tests compare against that exact
     * format.
     */
    val events = ArrayList<String>()
    val liveStreamsStarted = ArrayList<LiveStreamStatus>()
    val recordingsStarted = ArrayList<RecordingStatus>()
    val transcriptionsStarted = ArrayList<TranscriptionStatus>()
    val localLevels = ArrayList<Float>()
    val remoteLevels = ArrayList<Map<ParticipantId, Float>>()
    val networkStats = ArrayList<NetworkStats>()
    val devices = ArrayList<AvailableDevices>()
    val errors = ArrayList<String>()

    override fun onCallStateUpdated(state: CallState) { states.add(state) }
    override fun onParticipantJoined(participant: Participant) { joined.add(participant) }
    override fun onParticipantUpdated(participant: Participant) { updated.add(participant) }
    override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) { left.add(participant to reason) }
    override fun onAppMessage(message: String, from: ParticipantId) { appMessages.add(message to from) }
    override fun onAppMessageFromRestApi(message: String) { restApiMessages.add(message) }
    override fun onInputsUpdated(inputSettings: InputSettings) { inputs.add(inputSettings) }
    override fun onPublishingUpdated(publishingSettings: PublishingSettings) { publishing.add(publishingSettings) }
    override fun onSubscriptionsUpdated(subscriptions: Map<ParticipantId, SubscriptionSettings>) { this.subscriptions.add(subscriptions) }
    override fun onSubscriptionProfilesUpdated(subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) { profiles.add(subscriptionProfiles) }
    override fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) { counts.add(newParticipantCounts) }
    override fun onLiveStreamStarted(status: LiveStreamStatus) { liveStreamsStarted.add(status) }
    override fun onLiveStreamStopped(streamId: StreamId) { events.add("live-stream-stopped ${streamId.id}") }
    override fun onRecordingStarted(status: RecordingStatus) { recordingsStarted.add(status) }
    override fun onRecordingStopped(streamId: StreamId) { events.add("recording-stopped ${streamId.id}") }
    override fun onTranscriptionStarted(status: TranscriptionStatus) { transcriptionsStarted.add(status) }
    /**
     * A null updatedBy is written as the word null in the text.
     */
    override fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean) { events.add("transcription-stopped $updatedBy $stoppedByError") }
    override fun onLocalAudioLevel(audioLevel: Float) { localLevels.add(audioLevel) }
    override fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>) { remoteLevels.add(participantsAudioLevel) }
    override fun onNetworkStatsUpdated(newNetworkStatistics: NetworkStats) { networkStats.add(newNetworkStatistics) }
    override fun onAvailableDevicesUpdated(availableDevices: AvailableDevices) { devices.add(availableDevices) }
    override fun onError(message: String) { errors.add(message) }
}
