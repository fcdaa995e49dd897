/*
 * Drives a call client through its media paths in Robolectric: camera and microphone inputs,
 * screen sharing, audio device routing, custom audio and video tracks, rendering to a surface and
 * to a VideoView, a refused video processor, and screen-frame timestamps. Most tests create a
 * client with newClient and join a room. They issue requests through request, then read back
 * participants(), inputs() or internal capturer fields to see that the native side followed.
 * Frames are observed through capture, which attaches a bitmap capturer to a track, keeps pushing
 * frames until an image arrives, and then checks that release removed its sink. tearDown calls
 * releaseAll after every test.
 */
package co.torvavel

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.Surface
import co.torvavel.beta.VideoFrameDetails
import co.torvavel.beta.VideoTrackPeriodicStats
import co.torvavel.beta.VideoTrackStatsListener
import co.torvavel.capture.VideoTrackCapturerToBitmap
import co.torvavel.capture.VideoTrackCapturerToSurface
import co.torvavel.internal.camera.BanubaVideoProcessor
import co.torvavel.model.DailyVideoProcessorConstraint
import co.torvavel.model.MediaState
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.customtrack.AudioFrameFormat
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.customtrack.CustomVideoSourceSurface
import co.torvavel.model.customtrack.CustomVideoSourceYUV420
import co.torvavel.settings.CameraInputSettingsUpdate
import co.torvavel.settings.ClientSettingsUpdate
import co.torvavel.settings.Enable
import co.torvavel.settings.FacingModeUpdate
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.ScreenVideoInputSettingsUpdate
import co.torvavel.settings.VideoMediaTrackSettingsUpdate
import co.torvavel.settings.VideoProcessor
import co.torvavel.settings.Width
import co.torvavel.webrtc.AudioSource
import co.torvavel.webrtc.NativeObjects
import co.torvavel.webrtc.NativeVideoTrack
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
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
class MediaTest {
    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = releaseAll()

    /**
     * Reads the client's "screenCapturer" field by name. The tests treat null as "no screen
     * capture running" and assert it after stopping or after the projection ends.
     */
    private fun screenCapturer() = callClientField("screenCapturer")

    /** The last frame of [track], as a Bitmap; [push] sends frames to the track meanwhile. */
    private fun capture(track: MediaStreamTrack, push: () -> Unit = {}): Bitmap {
        // A fresh capturer for each call, so the sink check after release concerns only this
        // capture.
        val capturer = VideoTrackCapturerToBitmap(app)
        capturer.track = track
        var captured: Bitmap? = null
        // The callback only stores the image. The waiting happens in waitFor below, which ends
        // once captured is set.
        capturer.captureFrame(object : VideoTrackCapturerToBitmap.Callback {
            override fun onImageCaptured(image: Bitmap) {
                captured = image
            }
        })
        // push runs inside the waitFor condition, so a source that only emits when fed, such as a
        // custom YUV source, gets another frame on each poll until an image is captured.
        waitFor {
            push()
            captured != null
        }
        capturer.release()
        // The track is looked up in CallClientKt.retainedTracks by its id. The `!!` fails the test
        // if the track was never retained, and the native track must have no sinks left once the
        // capturer is released.
        assertTrue("release leaves no sink on the track", NativeObjects.get<NativeVideoTrack>(CallClientKt.retainedTracks[track.id]!!).sinks.isEmpty())
        return captured!!
    }

    /**
     * Builds an I420 frame with every luma byte set to y and neutral chroma (128). For 64x48 that
     * is 3072 luma bytes and 768 bytes in each chroma plane, with strides 64, 32 and 32. With y =
     * 235 the rendered bitmap is white, as customVideoTracksCarryTheirFrames checks.
     */
    private fun yuvFrame(width: Int, height: Int, y: Int, rotation: CustomVideoSourceYUV420.Rotation = CustomVideoSourceYUV420.Rotation.degrees0, timestampNs: Long = 0) =
        CustomVideoSourceYUV420.Frame(
            width, height,
            CustomVideoSourceYUV420.ByteArrayRange(ByteArray(width * height) { y.toByte() }, 0, width * height),
            CustomVideoSourceYUV420.ByteArrayRange(ByteArray(width * height / 4) { 128.toByte() }, 0, width * height / 4),
            CustomVideoSourceYUV420.ByteArrayRange(ByteArray(width * height / 4) { 128.toByte() }, 0, width * height / 4),
            width, width / 2, width / 2, rotation, timestampNs,
        )

    @Test
    fun theCameraPipelineFollowsTheInputs() {
        addCameras()
        val (client, _) = newClient()
        client.joinNow(roomUrl())

        // Enabling both inputs must succeed, give a playable camera track and produce a microphone
        // track.
        assertFalse(request { client.setInputsEnabled(camera = true, microphone = true, listener = it) }.isError)
        val camera = client.participants().local.media!!.camera
        assertEquals(MediaState.playable, camera.state)
        assertNotNull(client.participants().local.media!!.microphone.track)
        // The microphone's audio source is read now, while it exists, so its native handle can be
        // checked after the inputs are disabled.
        val microphoneSource = callClientField("audioSource") as AudioSource
        val capturer = cameraCapturer()!!
        // With the cameras from addCameras, the first pick here is device "1", and its frames come
        // out at 1280x720.
        assertEquals("1", capturer.deviceName)
        val frame = capture(camera.track!!)
        assertEquals(1280 to 720, frame.width to frame.height)

        // Torch and zoom are applied to the running capturer in place. The same capturer instance
        // is still in use afterwards, and with the torch on the pixel at (0, 0) reads white.
        request { client.setCameraTorch(true, it) }
        request { client.setCameraZoom(2.0, it) }
        assertTrue(capturer.torch)
        assertEquals(2.0f, capturer.zoom)
        assertEquals(capturer, cameraCapturer())
        assertEquals(Color.WHITE, capture(client.participants().local.media!!.camera.track!!).getPixel(0, 0))

        // Asking for facingMode environment at width 640 rebuilds the capturer on device "0". The
        // torch state carries over to the new capturer, and captured frames are 640 wide.
        val back = CameraInputSettingsUpdate(settings = VideoMediaTrackSettingsUpdate(facingMode = FacingModeUpdate.environment, width = Width(640)))
        request { client.updateInputs(InputSettingsUpdate(camera = back), it) }
        val rebuilt = cameraCapturer()!!
        assertNotSame(capturer, rebuilt)
        assertEquals("0", rebuilt.deviceName)
        assertTrue("a new capturer gets the current torch", rebuilt.torch)
        assertEquals(640, capture(client.participants().local.media!!.camera.track!!).width)

        // Disabling both inputs disposes the microphone's native source, so NativeObjects.get
        // throws IllegalStateException. It also drops the camera capturer and the camera track.
        request { client.setInputsEnabled(camera = false, microphone = false, listener = it) }
        assertThrows("the microphone's source is disposed", IllegalStateException::class.java) { NativeObjects.get<Any>(microphoneSource.nativeSource) }
        assertNull(cameraCapturer())
        assertNull(client.participants().local.media!!.camera.track)
        assertFalse(client.inputs().camera.isEnabled)
    }

    @Test
    fun aScreenShareStartsAndStops() {
        val (client, recorder) = newClient()
        client.joinNow(roomUrl())
        // Right after joining, the listener-less updateInputs call that enables screenVideo throws
        // a RuntimeException. The startScreenShare call below, which carries an Intent, succeeds.
        assertThrows(RuntimeException::class.java) {
            client.updateInputs(InputSettingsUpdate(screenVideo = co.torvavel.settings.ScreenVideoInputSettingsUpdate(co.torvavel.settings.Enable())))
        }

        assertFalse(request { client.startScreenShare(Intent(), it) }.isError)
        assertTrue(client.inputs().screenVideo.isEnabled)
        val track = client.participants().local.media!!.screenVideo.track!!
        assertTrue(capture(track).width > 0)

        // Stopping clears the input flag, the local screen track and the capturer. The recorder's
        // last inputs event must also show screenVideo disabled, so listeners saw the change.
        request { client.stopScreenShare(it) }
        assertFalse(client.inputs().screenVideo.isEnabled)
        assertNull(client.participants().local.media!!.screenVideo.track)
        assertNull(screenCapturer())
        assertFalse(recorder.inputs.last().screenVideo.isEnabled)

        // After a share has been started once, enabling screenVideo through updateInputs succeeds
        // and creates a capturer again.
        request { client.updateInputs(InputSettingsUpdate(screenVideo = ScreenVideoInputSettingsUpdate.Builder().withEnabled(true).build()), it) }
        assertNotNull(screenCapturer())
        // Once ScreenCapturerEndedHandler.instance() has been called, the capturer must be gone,
        // the same as when a projection ends.
        ScreenCapturerEndedHandler.instance()
        assertNull("the end of the projection disposes the capturer", screenCapturer())
    }

    @Test
    fun devicesAndTheAudioRoute() {
        addCameras()
        val (client, recorder) = newClient()
        val devices = client.availableDevices()
        // Cameras are listed by device id "0", "1". Microphones start as speakerphone and
        // earpiece.
        assertEquals(listOf("0", "1"), devices.camera.map { it.deviceId })
        assertEquals(listOf("SPEAKERPHONE", "EARPIECE"), devices.microphone.map { it.deviceId })

        // Plugging in a wired headset replaces EARPIECE with WIRED in the reported list. idle lets
        // the device callback run, and the recorder's last update must equal what
        // availableDevices() now returns.
        val headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()
        shadowOf(app.getSystemService(AudioManager::class.java)).addInputDevice(headset, true)
        idle()
        assertEquals(listOf("SPEAKERPHONE", "WIRED"), recorder.devices.last().microphone.map { it.deviceId })
        assertEquals(recorder.devices.last(), client.availableDevices())

        assertFalse(request { client.setAudioDevice("SPEAKERPHONE", it) }.isError)
        assertEquals("SPEAKERPHONE", client.audioDevice())
        request { client.setAudioDevice("WIRED", it) }
        assertEquals("WIRED", client.audioDevice())
        // A device id that is not in the available list fails the request.
        assertTrue(request { client.setAudioDevice("HDMI", it) }.isError)

        // After release, a further device change must pass through idle without throwing, so a
        // released client must tolerate late device callbacks.
        client.release()
        shadowOf(app.getSystemService(AudioManager::class.java)).addInputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build(), true)
        idle()
    }

    @Test
    fun customAudioTracksAreAddedUpdatedAndRemoved() {
        val (client, _) = newClient()
        client.joinNow(roomUrl())
        val name = CustomTrackName("music")
        val source = TestAudioSource()

        // A successful add registers the same track under the name in
        // participants().local.media.customAudio and in inputs().customAudio.
        assertFalse(request { client.addCustomAudioTrack(name, source, it) }.isError)
        val track = client.participants().local.media!!.customAudio[name]!!.track!!
        assertEquals(track, client.inputs().customAudio[name]!!.settings.customTrack)
        // send(1000) feeds frames through the consumer. A frame declaring 8 bits per sample is
        // rejected with an exception.
        source.send(1000)
        assertThrows(Exception::class.java) { source.consumer!!.sendFrame(AudioFrameFormat(8, 48000, 1), ShortArray(10), 0, 10) }
        // A second add under a name that is already in use fails.
        assertTrue(request { client.addCustomAudioTrack(name, TestAudioSource(), it) }.isError)

        // An update swaps the source: the old source's consumer is cleared, the new one gets a
        // consumer, and the local track object is replaced.
        val replacement = TestAudioSource()
        request { client.updateCustomAudioTrack(name, replacement, it) }
        assertNull("the old source is detached", source.consumer)
        assertNotNull(replacement.consumer)
        assertNotSame(track, client.participants().local.media!!.customAudio[name]!!.track)

        // Removing detaches the source and empties the map. Removing the same name again fails
        // because the name is gone.
        assertFalse(request { client.removeCustomAudioTrack(name, it) }.isError)
        assertNull(replacement.consumer)
        assertTrue(client.participants().local.media!!.customAudio.isEmpty())
        assertTrue(request { client.removeCustomAudioTrack(name, it) }.isError)

        // Re-adds a track so that release, rather than remove, has to detach the source.
        request { client.addCustomAudioTrack(name, source, it) }
        client.release()
        assertNull("release detaches the source", source.consumer)
    }

    @Test
    fun customVideoTracksCarryTheirFrames() {
        val (client, _) = newClient()
        client.joinNow(roomUrl())
        val yuv = CustomVideoSourceYUV420()
        val name = CustomTrackName("slides")

        assertFalse(request { client.addCustomVideoTrack(name, yuv, it) }.isError)
        val track = client.participants().local.media!!.customVideo[name]!!.track!!
        // Frames of 64x48 with luma 235 come out as a 64x48 bitmap whose pixel (10, 10) is white.
        val image = capture(track) { yuv.pushFrame(yuvFrame(64, 48, 235)) }
        assertEquals(64 to 48, image.width to image.height)
        assertEquals(Color.WHITE, image.getPixel(10, 10))

        // Switching to a 320x240 surface source makes the old YUV source reject pushed frames, and
        // the track then yields 320x240 images.
        val surface = CustomVideoSourceSurface(320, 240)
        request { client.updateCustomVideoTrack(name, surface, it) }
        assertThrows(RuntimeException::class.java) { yuv.pushFrame(yuvFrame(64, 48, 16)) }
        val surfaceFrame = capture(client.participants().local.media!!.customVideo[name]!!.track!!)
        assertEquals(320 to 240, surfaceFrame.width to surfaceFrame.height)

        // Removing the track disposes the surface source, so getSurface throws.
        request { client.removeCustomVideoTrack(name, it) }
        assertTrue(client.participants().local.media!!.customVideo.isEmpty())
        assertThrows(RuntimeException::class.java) { surface.getSurface() }
    }

    @Test
    fun aTrackRendersToASurfaceAtItsDisplayedSize() {
        val (client, _) = newClient()
        client.joinNow(roomUrl())
        val yuv = CustomVideoSourceYUV420()
        request { client.addCustomVideoTrack(CustomTrackName("portrait"), yuv, it) }
        val sizes = ArrayList<Pair<Int, Int>>()
        // onResolutionChanged may be called off the test thread, so sizes is read and written only
        // under its own lock.
        val capturer = VideoTrackCapturerToSurface(app, Surface(SurfaceTexture(0)), object : VideoTrackCapturerToSurface.Listener {
            override fun onResolutionChanged(width: Int, height: Int) { synchronized(sizes) { sizes.add(width to height) } }
        })
        capturer.track = client.participants().local.media!!.customVideo[CustomTrackName("portrait")]!!.track

        // A 64x48 frame rotated 90 degrees is reported as 48x64: the displayed size has width and
        // height swapped.
        waitFor {
            yuv.pushFrame(yuvFrame(64, 48, 100, CustomVideoSourceYUV420.Rotation.degrees90))
            synchronized(sizes) { sizes.isNotEmpty() }
        }
        assertEquals(48 to 64, synchronized(sizes) { sizes.first() })
        capturer.release()
    }

    @Test
    fun aVideoViewShowsARemoteTrackWithItsStats() {
        val url = roomUrl()
        val (a, _) = newClient()
        val (b, _) = newClient()
        a.joinNow(url)
        b.joinNow(url)
        val yuv = CustomVideoSourceYUV420()
        request { a.addCustomVideoTrack(CustomTrackName("cam"), yuv, it) }
        // Client b finds a's custom track by a's local participant id in its own
        // participants().all.
        val remote = b.participants().all[a.participants().local.id]!!.media!!.customVideo[CustomTrackName("cam")]!!

        val view = VideoView(app)
        val frames = ArrayList<VideoFrameDetails>()
        val periodicStats = ArrayList<VideoTrackPeriodicStats>()
        view.addVideoTrackStatsListener(object : VideoTrackStatsListener {
            override fun onVideoTrackFrameDecoded(details: VideoFrameDetails) { frames.add(details) }
            override fun onVideoTrackPeriodicStats(stats: VideoTrackPeriodicStats) { periodicStats.add(stats) }
        })
        // Once the view has a track, every decoded frame is reported with its size and timestamp.
        // Idling the main looper for 6 seconds between the two frames produces exactly one
        // periodic stats report, with width 64.
        view.track = remote.track
        idle()
        yuv.pushFrame(yuvFrame(64, 48, 100, timestampNs = 7))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        yuv.pushFrame(yuvFrame(64, 48, 100, timestampNs = 8))
        idle()
        assertEquals(listOf(VideoFrameDetails(64, 48, 7), VideoFrameDetails(64, 48, 8)), frames)
        assertEquals(64, periodicStats.single().currentWidth)

        // Clearing the track stops reporting, so the frame with timestamp 9 is not added and the
        // count stays at 2.
        view.track = null
        yuv.pushFrame(yuvFrame(64, 48, 100, timestampNs = 9))
        idle()
        assertEquals(2, frames.size)
    }

    @Test
    fun aVideoProcessorStaysBehindThePluginCheck() {
        val (client, recorder) = newClient()
        val blur = InputSettingsUpdate(camera = CameraInputSettingsUpdate(settings = VideoMediaTrackSettingsUpdate(processor = VideoProcessor.BackgroundBlur(0.5))))
        // Without the processor plugin, a BackgroundBlur request throws, and the message starts
        // with "Video processor plugin not loaded".
        val refused = assertThrows(RuntimeException::class.java) { client.updateInputs(blur) }
        assertTrue(refused.message!!.startsWith("Video processor plugin not loaded"))

        // VideoProcessor.None needs no plugin; it is accepted and stored in the camera settings.
        val none = InputSettingsUpdate(camera = CameraInputSettingsUpdate(settings = VideoMediaTrackSettingsUpdate(processor = VideoProcessor.None)))
        assertFalse(request { client.updateInputs(none, it) }.isError)
        assertEquals(VideoProcessor.None, client.inputs().camera.settings.processor)

        // Joining with the camera enabled and blur set produces exactly one "Missing video
        // processor token" error through the recorder, and leaves the camera disabled.
        val blurredCamera = CameraInputSettingsUpdate(Enable(), VideoMediaTrackSettingsUpdate(processor = VideoProcessor.BackgroundBlur(0.5)))
        client.join(roomUrl(), clientSettings = ClientSettingsUpdate(InputSettingsUpdate(camera = blurredCamera)), listener = {})
        idle()
        assertTrue(recorder.errors.single().contains("Missing video processor token"))
        assertFalse(client.inputs().camera.isEnabled)

        // Building BanubaVideoProcessor directly with these arguments throws. Every thread named
        // "BanubaFilter" is then given 2 seconds to end and must not be alive afterwards.
        val source = co.torvavel.context.CallClientSharedContext.getPeerConnectionFactory()!!.createVideoSource(false, true)
        assertThrows(RuntimeException::class.java) { BanubaVideoProcessor(app, DailyVideoProcessorConstraint.BackgroundBlur(0.5), "", source.capturerObserver) }
        Thread.getAllStackTraces().keys.filter { it.name == "BanubaFilter" }.forEach { it.join(2000); assertFalse("a refused processor leaves no thread", it.isAlive) }
    }

    @Test
    fun repeatedScreenFramesGetTheirOwnTimestamps() {
        val frames = ArrayList<Long>()
        // The capturer is built with an empty Intent and a no-op projection callback. The observer
        // only records each frame's timestamp.
        val capturer = co.torvavel.internal.screen.DailyScreenCapturerAndroid(Intent(), object : android.media.projection.MediaProjection.Callback() {})
        capturer.initialize(co.torvavel.webrtc.SurfaceTextureHelper.create("test", null), app, object : co.torvavel.webrtc.CapturerObserver {
            override fun onCapturerStarted(success: Boolean) {}
            override fun onCapturerStopped() {}
            override fun onFrameCaptured(frame: co.torvavel.webrtc.VideoFrame) { frames.add(frame.timestampNs) }
        })
        val buffer = co.torvavel.webrtc.JavaI420Buffer.allocate(4, 4)
        // The first frame keeps 5_000_000_000. After 40 ms on the main looper, a frame repeating
        // that timestamp is reported as 5_040_000_000: the earlier value plus the 40 ms that
        // passed. A new timestamp, 6_000_000_000, passes through unchanged.
        capturer.onFrame(co.torvavel.webrtc.VideoFrame(buffer, 0, 5_000_000_000))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
        capturer.onFrame(co.torvavel.webrtc.VideoFrame(buffer, 0, 5_000_000_000))
        capturer.onFrame(co.torvavel.webrtc.VideoFrame(buffer, 0, 6_000_000_000))
        assertEquals(listOf(5_000_000_000, 5_040_000_000, 6_000_000_000), frames)
    }
}
