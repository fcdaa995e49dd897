/*
 * Checks rules held by client internals, each built and driven directly: how the getter state
 * tracks the local participant and leaving, that the request manager answers each request id once,
 * how custom audio frames are validated, how the audio manager picks a default route, and how
 * getUserMedia picks camera, torch and zoom from constraint JSON. Each test runs a short sequence
 * of calls and asserts the state after each step. tearDown calls releaseAll after every test.
 */
package co.torvavel

import android.media.AudioDeviceInfo
import android.media.AudioManager
import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.CallState
import co.torvavel.model.Info
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.model.RequestError
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.streaming.StreamId
import co.torvavel.util.CallClientGetterState
import co.torvavel.util.CallClientRequestGenericCallbackWithDataManager
import co.torvavel.util.DailyAudioManager
import co.torvavel.webrtc.NativeMediaStream
import co.torvavel.webrtc.NativeObjects
import java.util.UUID
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = releaseAll()

    /**
     * Builds a participant with a random id unless one is given, never as owner.
     */
    private fun participant(isLocal: Boolean, id: ParticipantId = ParticipantId(UUID.randomUUID())) =
        Participant(id, Info(isLocal = isLocal, isOwner = false))

    @Test
    fun theGetterStateFollowsTheLocalIdAndLeaving() {
        val state = CallClientGetterState(newClient().first)
        val firstLocal = state.participants().local.id
        val remote = participant(false)
        state.onParticipantJoined(remote)

        // A joined participant with isLocal true replaces the previous local entry: the first
        // local id leaves all, and the remote one stays.
        val newLocal = participant(true)
        state.onParticipantJoined(newLocal)
        assertEquals(newLocal.id, state.participants().local.id)
        assertEquals(setOf(newLocal.id, remote.id), state.participants().all.keys)
        assertFalse(firstLocal in state.participants().all)

        // An update carrying a different local id also replaces the local entry instead of adding
        // a second one.
        val renamed = participant(true)
        state.onParticipantUpdated(renamed)
        assertEquals(setOf(renamed.id, remote.id), state.participants().all.keys)

        // A leave for an id that was never present changes nothing, so the count stays at 2.
        state.onParticipantLeft(participant(false))
        assertEquals(2, state.participants().all.size)
        // Moving to CallState.left keeps only the local participant and clears callConfiguration.
        state.onCallStateUpdated(CallState.left, null)
        assertEquals(setOf(renamed.id), state.participants().all.keys)
        assertNull(state.callConfiguration)
    }

    @Test
    fun theRequestManagerAnswersEachRequestOnce() {
        val manager = CallClientRequestGenericCallbackWithDataManager()
        val results = ArrayList<RequestResultWithData<StreamId>>()
        var sent = 0L
        // makeRequest hands the new request to the send lambda, which records its id.
        // StreamId.serializer() decodes the returned JSON string into a StreamId.
        manager.makeRequest({ results.add(it) }, StreamId.serializer()) { sent = it.id }
        val id = UUID.randomUUID()
        manager.onCallbackReceived(co.torvavel.model.RequestId(sent), RequestResultWithData(null, JsonPrimitive(id.toString())))
        // The repeated callback for the same id is ignored, so results holds one entry.
        manager.onCallbackReceived(co.torvavel.model.RequestId(sent), RequestResultWithData(null, JsonPrimitive(id.toString())))
        assertEquals(listOf(RequestResultWithData<StreamId>(null, StreamId(id))), results)

        val plain = ArrayList<RequestResult>()
        manager.makeRequest({ result: RequestResult -> plain.add(result) }) { sent = it.id }
        // A callback for an id that has not been issued (sent + 1) is ignored. The matching
        // callback delivers only its error to the plain RequestResult callback, and the data is
        // dropped.
        manager.onCallbackReceived(co.torvavel.model.RequestId(sent + 1), RequestResultWithData(RequestError("other"), null))
        manager.onCallbackReceived(co.torvavel.model.RequestId(sent), RequestResultWithData(RequestError("no"), JsonPrimitive(1)))
        assertEquals(listOf(RequestResult(RequestError("no"))), plain)

        var unanswered = 0L
        // Ids run in sequence: the next request, even one with a null callback, gets the previous
        // id plus 1.
        manager.makeRequest(null) { unanswered = it.id }
        assertEquals(sent + 1, unanswered)
    }

    @Test
    fun audioFramesAreChecked() {
        newClient()
        // The source comes from the shared context after a client has been created.
        val source = CallClientSharedContext.createCustomAudioSource()
        fun write(data: ShortArray, start: Int, len: Int, bits: Int = 16, rate: Int = 48000, channels: Int = 2) =
            CallClientSharedContext.customAudioSourceWriteFrames(source, data, start, len, bits, rate, channels)

        // Four 16-bit samples in stereo at 48000 Hz are accepted and return true. Each case below
        // changes one argument and must throw: 8 bits, 3 channels, rate 0, length 3, an empty
        // array, and start 2 with length 4, which runs past a 4-element array.
        assertTrue(write(ShortArray(4), 0, 4))
        assertThrows(Exception::class.java) { write(ShortArray(4), 0, 4, bits = 8) }
        assertThrows(Exception::class.java) { write(ShortArray(6), 0, 6, channels = 3) }
        assertThrows(Exception::class.java) { write(ShortArray(4), 0, 4, rate = 0) }
        assertThrows(Exception::class.java) { write(ShortArray(4), 0, 3) }
        assertThrows(Exception::class.java) { write(ShortArray(0), 0, 0) }
        assertThrows(Exception::class.java) { write(ShortArray(4), 2, 4) }
    }

    @Test
    fun theAudioManagerPrefersWhatIsPlugged() {
        val manager = DailyAudioManager(app)
        val client = newClient().first
        // While a client is in an active call and nothing is plugged in, the route is
        // SPEAKERPHONE.
        manager.clientInActiveCall(client)
        assertEquals("SPEAKERPHONE", manager.getAudioDevice())
        val headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()
        // Wired headphones added only as an output device still switch the default route to WIRED.
        shadowOf(app.getSystemService(AudioManager::class.java)).addOutputDevice(headphones, false)
        manager.configureDefaultAudioRoute()
        assertEquals("headphones without a microphone", "WIRED", manager.getAudioDevice())

        shadowOf(app.getSystemService(AudioManager::class.java))
            .addInputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), false)
        manager.configureDefaultAudioRoute()
        assertEquals("WIRED", manager.getAudioDevice())

        // An explicit choice that is available wins over the default route.
        // restoreToDefaultAudioRoute drops the choice and returns to WIRED.
        manager.setAudioDevice("SPEAKERPHONE")
        manager.configureDefaultAudioRoute()
        assertEquals("a preference that is available wins", "SPEAKERPHONE", manager.getAudioDevice())
        manager.restoreToDefaultAudioRoute()
        assertEquals("WIRED", manager.getAudioDevice())

        // Ending the client's active call puts the system audio mode back to MODE_NORMAL.
        manager.clientEndActiveCall(client)
        assertEquals(AudioManager.MODE_NORMAL, app.getSystemService(AudioManager::class.java)!!.mode)
        manager.onDestroy()
    }

    @Test
    fun getUserMediaChoosesTheCameraTorchAndZoom() {
        addCameras()
        newClient()
        // Each call runs against a NativeMediaStream registered in NativeObjects only for that
        // call.
        fun getUserMedia(constraints: String) {
            val stream = NativeObjects.add(NativeMediaStream())
            CallClient.getUserMedia(stream, constraints)
            NativeObjects.remove(stream)
        }

        // The exact deviceId "0" is used, exact torch false wins over ideal true, and the ideal
        // zoom 1.5 is applied.
        getUserMedia("""{"video":{"deviceId":{"exact":"0"},"facingMode":{"ideal":"environment"},"torch":{"exact":false,"ideal":true},"zoomRatio":{"ideal":1.5}}}""")
        val first = cameraCapturer()!!
        assertEquals("0", first.deviceName)
        assertFalse(first.torch)
        assertEquals(1.5f, first.zoom)

        // Only torch and zoom differ from the last call, so the same capturer stays. The ideal
        // torch true now applies, and the exact zoom 3 wins over the ideal 1.5.
        getUserMedia("""{"video":{"deviceId":{"exact":"0"},"facingMode":{"ideal":"environment"},"torch":{"ideal":true},"zoomRatio":{"exact":3,"ideal":1.5}}}""")
        assertTrue("only torch and zoom changed: the capturer stays", first === cameraCapturer())
        assertTrue(first.torch)
        assertEquals(3f, first.zoom)

        // Asking for facingMode user moves the capture to device "1" even though deviceId "0" is
        // named, and the torch goes back to false.
        getUserMedia("""{"video":{"deviceId":{"exact":"0"},"facingMode":{"ideal":"user"}}}""")
        assertEquals("a device of the wrong facing gives way", "1", cameraCapturer()!!.deviceName)
        assertFalse(cameraCapturer()!!.torch)

        // Constraints without a video entry leave no camera capturer.
        getUserMedia("{}")
        assertNull(cameraCapturer())
    }
}
