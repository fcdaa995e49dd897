/*
 * Checks the JSON written for each kind of settings update, that state booleans decode back into
 * Enable and Disable, and that every event action reaches the matching CallClientListener method.
 * write encodes any Update through an UpdateSerializer built for InputSettingsUpdate, and each
 * expected string shows the shape a value of that kind gets. The event test feeds raw action JSON
 * to the client's eventListener and runs idle so the dispatch happens. It then compares the last
 * string recorded by Calls with the expected one.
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
import co.torvavel.settings.AudioSendQuality
import co.torvavel.settings.BitRate
import co.torvavel.settings.CameraPublishingSettingsUpdate
import co.torvavel.settings.ChannelConfigUpdate
import co.torvavel.settings.CustomTrackInputSettingsUpdate
import co.torvavel.settings.Device
import co.torvavel.settings.Disable
import co.torvavel.settings.Enable
import co.torvavel.settings.FacingModeUpdate
import co.torvavel.settings.FrameRate
import co.torvavel.settings.FromDefaults
import co.torvavel.settings.Height
import co.torvavel.settings.InputSettings
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.Scale
import co.torvavel.settings.Torch
import co.torvavel.settings.Update
import co.torvavel.settings.VideoEncodingSettingsUpdate
import co.torvavel.settings.VideoEncodingsSettingsUpdate
import co.torvavel.settings.VideoMaxQualityUpdate
import co.torvavel.settings.VideoProcessor
import co.torvavel.settings.Width
import co.torvavel.settings.ZoomRatio
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.Staged
import co.torvavel.settings.subscription.Subscribed
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.settings.subscription.Unsubscribed
import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SerializationTest {
    @After
    fun tearDown() = releaseAll()

    /**
     * The unchecked cast only fixes the type parameter, so one UpdateSerializer can be handed
     * every kind of value below. The assertions show that each value is still written in its own
     * shape, not as InputSettingsUpdate.
     */
    @Suppress("UNCHECKED_CAST")
    private fun write(value: Update<*>) =
        Json.encodeToString(UpdateSerializer(InputSettingsUpdate.serializer()), value as Update<InputSettingsUpdate>)

    @Test
    fun eachKindOfUpdateHasItsJson() {
        // Mode updates are written as bare values: FromDefaults and the three subscription states
        // as strings, Enable and Disable as the booleans true and false.
        assertEquals("\"fromDefaults\"", write(FromDefaults<Any>()))
        assertEquals("true", write(Enable<Any>()))
        assertEquals("false", write(Disable<Any>()))
        assertEquals("\"subscribed\"", write(Subscribed<Any>()))
        assertEquals("\"staged\"", write(Staged<Any>()))
        assertEquals("\"unsubscribed\"", write(Unsubscribed<Any>()))
        // A processor becomes an object holding the processor name and its strength.
        assertEquals("""{"processor":"background-blur","strength":0.5}""", write(VideoProcessor.BackgroundBlur(0.5)))
        // Only the fields that are set appear, each in its short form, so camera and microphone
        // become plain booleans and unset fields are left out.
        assertEquals("""{"camera":true,"microphone":false}""", write(InputSettingsUpdate(camera = Enable(), microphone = Disable())))
        assertEquals("\"stereo\"", write(ChannelConfigUpdate.stereo))
        assertEquals("\"environment\"", write(FacingModeUpdate.environment))
        assertEquals("\"music\"", write(AudioSendQuality.music))
        assertEquals("\"medium\"", write(VideoMaxQualityUpdate.medium))
        // Encodings are keyed by quality name, and inside each entry only the set fields are
        // written.
        assertEquals(
            """{"low":{"maxBitrate":100}}""",
            write(VideoEncodingsSettingsUpdate(mapOf(VideoMaxQualityUpdate.low to VideoEncodingSettingsUpdate(maxBitrate = BitRate(100))))),
        )
        // Value wrappers are written as bare numbers or strings. Scale(0.5f) gives 0.5, and
        // ZoomRatio(2.0) keeps the decimal as 2.0.
        assertEquals("0.5", write(Scale(0.5f)))
        assertEquals("640", write(Width(640)))
        assertEquals("480", write(Height(480)))
        assertEquals("30", write(FrameRate(30)))
        assertEquals("\"cam\"", write(Device("cam")))
        assertEquals("true", write(Torch(true)))
        assertEquals("2.0", write(ZoomRatio(2.0)))
        // A custom track built with only the enabled flag writes just isEnabled.
        val customTrack: CustomTrackInputSettingsUpdate = CustomTrackInputSettingsUpdate.Builder().withEnabled(true).build()
        assertEquals("""{"isEnabled":true}""", write(customTrack))
        // The first element of the serializer's descriptor is named channelConfig, which is the
        // JSON key this property is written under.
        assertEquals("channelConfig", co.torvavel.AudioSendSettingsUpdate.serializer().descriptor.getElementName(0))
    }

    @Test
    fun aStateBooleanIsReadBack() {
        // The booleans true and false read back into Enable and Disable, the same types that are
        // written out as true and false.
        assertTrue(Json.decodeFromString(CameraPublishingSettingsUpdate.serializer(), """{"isPublishing":true}""").isPublishing is Enable)
        assertTrue(Json.decodeFromString(CameraPublishingSettingsUpdate.serializer(), """{"isPublishing":false}""").isPublishing is Disable)
    }

    /** Names each listener call with its main argument. */
    private class Calls : CallClientListener {
        /**
         * Entries are appended in call order. The event test reads only the last entry and the
         * total count.
         */
        val calls = ArrayList<String>()
        override fun onCallStateUpdated(state: CallState) { calls.add("state $state") }
        override fun onInputsUpdated(inputSettings: InputSettings) { calls.add("inputs ${inputSettings.camera.isEnabled}") }
        override fun onPublishingUpdated(publishingSettings: PublishingSettings) { calls.add("publishing ${publishingSettings.camera.isPublishing}") }
        override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) { calls.add("left ${participant.id.uuid} $reason") }
        override fun onParticipantJoined(participant: Participant) { calls.add("joined ${participant.id.uuid}") }
        override fun onParticipantUpdated(participant: Participant) { calls.add("updated ${participant.id.uuid}") }
        override fun onActiveSpeakerChanged(activeSpeaker: Participant?) { calls.add("speaker ${activeSpeaker?.id?.uuid}") }
        override fun onSubscriptionsUpdated(subscriptions: Map<ParticipantId, SubscriptionSettings>) { calls.add("subscriptions ${subscriptions.size}") }
        override fun onSubscriptionProfilesUpdated(subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) { calls.add("profiles ${subscriptionProfiles.keys.map { it.id }}") }
        override fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>) { calls.add("remote levels ${participantsAudioLevel.values}") }
        override fun onLocalAudioLevel(audioLevel: Float) { calls.add("local level $audioLevel") }
        override fun onAvailableDevicesUpdated(availableDevices: AvailableDevices) { calls.add("devices ${availableDevices.camera.map { it.label }}") }
        override fun onAppMessage(message: String, from: ParticipantId) { calls.add("message $message ${from.uuid}") }
        override fun onAppMessageFromRestApi(message: String) { calls.add("api message $message") }
        /**
         * Counts are recorded through the data class toString, so present comes before hidden
         * whatever the JSON order.
         */
        override fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) { calls.add("counts $newParticipantCounts") }
        /**
         * The threshold is recorded through its toString, which is how "low" in the JSON shows up
         * as Low.
         */
        override fun onNetworkStatsUpdated(newNetworkStatistics: NetworkStats) { calls.add("stats ${newNetworkStatistics.quality} ${newNetworkStatistics.threshold}") }
        override fun onRecordingStarted(status: RecordingStatus) { calls.add("recording ${status.streamId.id}") }
        override fun onRecordingStopped(streamId: StreamId) { calls.add("recording stopped ${streamId.id}") }
        override fun onRecordingError(streamId: StreamId, message: String) { calls.add("recording error $message") }
        override fun onLiveStreamStarted(status: LiveStreamStatus) { calls.add("live ${status.streamId.id}") }
        override fun onLiveStreamStopped(streamId: StreamId) { calls.add("live stopped ${streamId.id}") }
        override fun onLiveStreamError(streamId: StreamId, message: String) { calls.add("live error $message") }
        override fun onLiveStreamWarning(streamId: StreamId, message: String) { calls.add("live warning $message") }
        override fun onTranscriptionStarted(status: TranscriptionStatus) { calls.add("transcription ${status.language}") }
        override fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean) { calls.add("transcription stopped ${updatedBy?.uuid} $stoppedByError") }
        override fun onTranscriptionMessage(data: TranscriptionMessageData) { calls.add("transcript ${data.text}") }
        override fun onTranscriptionError(message: String) { calls.add("transcription error $message") }
        override fun onError(message: String) { calls.add("error $message") }
    }

    @Test
    fun eachEventReachesItsListenerCall() {
        val (client, _) = newClient()
        val calls = Calls().also { client.addListener(it) }
        // Fixed UUIDs, so the expected strings can embed the same ids the events carry.
        val id = "11111111-2222-3333-4444-555555555555"
        val stream = "66666666-7777-8888-9999-000000000000"
        // A minimal remote participant: just an id and info with isLocal and isOwner false.
        val participant = """{"id":"$id","info":{"isLocal":false,"isOwner":false}}"""
        // Each pair holds an event and the entry Calls must record last. An app message from "api"
        // goes to onAppMessageFromRestApi with the message as JSON text ("hi" in quotes), while
        // one from a participant id goes to onAppMessage with compact JSON. The inputs and
        // publishing events embed the client's current settings, which here give camera false and
        // publishing true.
        val events = listOf(
            """{"action":"participant-joined","participant":$participant}""" to "joined $id",
            """{"action":"participant-updated","participant":$participant}""" to "updated $id",
            """{"action":"participant-left","participant":$participant,"leftReason":"hidden"}""" to "left $id hidden",
            """{"action":"call-state-updated","state":"joining","callConfiguration":null}""" to "state joining",
            """{"action":"active-speaker-changed","participant":$participant}""" to "speaker $id",
            """{"action":"subscriptions-updated","subscriptions":{}}""" to "subscriptions 0",
            """{"action":"subscription-profiles-updated","profiles":{}}""" to "profiles []",
            """{"action":"error","message":"boom"}""" to "error boom",
            """{"action":"local-audio-level","audioLevel":0.25}""" to "local level 0.25",
            """{"action":"remote-participants-audio-level","participantsAudioLevel":{"$id":0.5}}""" to "remote levels [0.5]",
            """{"action":"available-devices-updated","availableDevices":{"camera":[{"deviceId":"1","groupId":"","kind":"videoinput","label":"Front Camera"}],"microphone":[],"speaker":[],"audio":[]}}""" to "devices [Front Camera]",
            """{"action":"app-message","msgData":{"a":1},"from":"$id"}""" to """message {"a":1} $id""",
            """{"action":"app-message","msgData":"hi","from":"api"}""" to "api message \"hi\"",
            """{"action":"participant-counts-updated","hidden":2,"present":3}""" to "counts ParticipantCounts(present=3, hidden=2)",
            """{"action":"network-stats-updated","stats":{"latest":{}},"quality":80,"threshold":"low"}""" to "stats 80 Low",
            """{"action":"recording-started","status":{"recordingId":null,"streamId":"$stream"}}""" to "recording $stream",
            """{"action":"recording-stopped","streamId":"$stream"}""" to "recording stopped $stream",
            """{"action":"recording-error","streamId":"$stream","message":"full"}""" to "recording error full",
            """{"action":"live-stream-started","status":{"streamId":"$stream"}}""" to "live $stream",
            """{"action":"live-stream-stopped","streamId":"$stream"}""" to "live stopped $stream",
            """{"action":"live-stream-error","streamId":"$stream","message":"down"}""" to "live error down",
            """{"action":"live-stream-warning","streamId":"$stream","message":"slow"}""" to "live warning slow",
            """{"action":"transcription-started","status":{"language":"de"}}""" to "transcription de",
            """{"action":"transcription-stopped","updatedBy":null,"stoppedByError":true}""" to "transcription stopped null true",
            """{"action":"transcription-message","participantId":"$id","text":"hello","timestamp":"t","rawResponse":{"n":1}}""" to "transcript hello",
            """{"action":"transcription-error","message":"lost"}""" to "transcription error lost",
            """{"action":"inputs-updated","inputs":${client.inputsNative().let { Json.encodeToString(InputSettings.serializer(), it) }}}""" to "inputs false",
            """{"action":"publishing-updated","publishing":${Json.encodeToString(PublishingSettings.serializer(), client.publishing())}}""" to "publishing true",
        )
        // idle runs the dispatch before each check, and the event JSON doubles as the failure
        // message.
        for ((json, call) in events) {
            client.eventListener(json)
            idle()
            assertEquals(json, call, calls.calls.lastOrNull())
        }
        // An unknown action records nothing. The total then equals the number of events, and since
        // the last entry matched after each event, every event produced exactly one call.
        client.eventListener("""{"action":"no-such-event"}""")
        idle()
        assertEquals(events.size, calls.calls.size)
    }
}
