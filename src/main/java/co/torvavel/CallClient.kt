/*
 * Exposes a native call client as a Kotlin API. Requests are encoded as JSON and passed to the
 * native side, and native JSON events come back as listener callbacks. Public request methods move
 * onto the client's handler thread through runOnHandler, register their listener with
 * requestManager, and call a CallClientKt function with the request id. Completions return later
 * through eventListener and the visitor's onRequestCompleted. Getters read cached state from
 * getterState, which the event visitor updates under its lock before it notifies listeners. The
 * companion object keeps process-wide camera, screen and audio capture state that the native side
 * drives through static entry points, and release tears all of this down in a fixed order.
 */
package co.torvavel

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import co.torvavel.context.CallClientSharedContext
import co.torvavel.event.DailyEventBase
import co.torvavel.event.DailyEventVisitor
import co.torvavel.exception.InvalidThreadException
import co.torvavel.internal.camera.BanubaVideoProcessor
import co.torvavel.webrtc.Camera1Enumerator
import co.torvavel.webrtc.Camera2Enumerator
import co.torvavel.webrtc.CameraEnumerator
import co.torvavel.webrtc.CameraVideoCapturer
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.MediaConstraints
import co.torvavel.model.MeetingToken
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.ParticipantPermissionsUpdate
import co.torvavel.model.Participants
import co.torvavel.model.Recipient
import co.torvavel.model.RemoteParticipantUpdate
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import co.torvavel.model.RequestListener
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.TrackSubscriptionStateUpdate
import co.torvavel.model.VideoConstraints
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.customtrack.CustomVideoSource
import co.torvavel.model.customtrack.CustomVideoSourceSurface
import co.torvavel.model.ice_config.IceConfig
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.livestream.StartLiveStreamProperties
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.recording.StartRecordingProperties
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.model.streaming.StreamingStartMode
import co.torvavel.model.streaming.StreamingUpdateSettings
import co.torvavel.model.transcription.StartTranscriptionProperties
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.settings.AudioMediaTrackSettingsUpdate
import co.torvavel.settings.CameraInputSettingsUpdate
import co.torvavel.settings.ClientSettingsUpdate
import co.torvavel.settings.CustomVideoTrackPublishingSettingsUpdate
import co.torvavel.settings.Device
import co.torvavel.settings.Disable
import co.torvavel.settings.Enable
import co.torvavel.settings.FacingMode
import co.torvavel.settings.InputSettings
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.MicrophoneInputSettingsUpdate
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.PublishingSettingsUpdate
import co.torvavel.settings.ScreenVideoInputSettingsUpdate
import co.torvavel.settings.Torch
import co.torvavel.settings.Update
import co.torvavel.settings.VideoMediaTrackSettingsUpdate
import co.torvavel.settings.VideoProcessor
import co.torvavel.settings.ZoomRatio
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionState
import co.torvavel.settings.subscription.SubscriptionStateUpdate
import co.torvavel.util.CallClientGetterState
import co.torvavel.util.CallClientRequestGenericCallbackWithDataManager
import co.torvavel.util.EglUtils
import co.torvavel.util.LockedData
import co.torvavel.util.ScreenVideoCapturer
import co.torvavel.util.UpdateSerializer
import co.torvavel.util.subscriptionProfileSettingsUpdatesByProfileSerializer
import co.torvavel.util.subscriptionSettingsUpdatesByIdSerializer
import co.torvavel.util.subscriptionSettingsUpdatesByProfileSerializer
import co.torvavel.util.toParticipants
import co.torvavel.webrtc.AudioSource
import co.torvavel.webrtc.AudioTrack
import co.torvavel.webrtc.DefaultVideoDecoderFactory
import co.torvavel.webrtc.DefaultVideoEncoderFactory
import co.torvavel.webrtc.MediaStream
import co.torvavel.webrtc.PeerConnectionFactory
import co.torvavel.webrtc.SoftwareVideoEncoderFactory
import co.torvavel.webrtc.SurfaceTextureHelper
import co.torvavel.webrtc.VideoCodecInfo
import co.torvavel.webrtc.VideoDecoderFactory
import co.torvavel.webrtc.VideoEncoder
import co.torvavel.webrtc.VideoEncoderFactory
import co.torvavel.webrtc.VideoSource
import co.torvavel.webrtc.VideoTrack
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Each instance owns one native client pointer from construction until release. Most methods
 * either run on, or are rerouted onto, the handler's looper, and ensureMainThread throws
 * InvalidThreadException when called from any other thread.
 */
class CallClient(
  appContext: Context,

  /**
   * If this CallClient's lifecycle is owned by an Activity/Fragment,
   * create it with the optional lifecycle param so that
   * release() is called when the lifecycle is destroyed.
   */
  lifecycle: Lifecycle? = null,

  /**
   * The handler upon which this `CallClient` will:
   * - run its methods
   * - invoke its listeners
   * - process its events
   *
   * Defaults to a handler on the app's main `Looper`.
   */
  handler: Handler? = null,
) {

  companion object : CameraVideoCapturer.CameraEventsHandler {
    private const val TAG = "CallClient"
    private const val STATIC_TAG = "StaticCallClient"

    /**
     * Logs the version name and then returns it. Both steps read the same BuildConfig constant.
     */
    @JvmStatic
    @Synchronized
    fun getDailyAndroidVersion(): String {
      logVersion()
      return BuildConfig.VERSION_NAME
    }

    /**
     * Static entry point that receives a native stream handle and JSON media constraints. Any
     * failure is logged, passed to the default uncaught exception handler and then rethrown by
     * getUserMediaSafe.
     */
    @JvmStatic
    @Synchronized
    fun getUserMedia(nativeStream: Long, jsonConstraints: String) {
      getUserMediaSafe(nativeStream, jsonConstraints)
    }

    // Returns whether the display media was started successfully.
    @JvmStatic
    @Synchronized
    fun getDisplayMedia(nativeStream: Long): Boolean = startDisplayMediaInternal(nativeStream)

    /**
     * Each call returns a new decoder factory tied to the shared EGL base context.
     */
    @JvmStatic
    @Synchronized
    fun createVideoDecoderFactory(): VideoDecoderFactory = newVideoDecoderFactory()

    /**
     * Each call returns a new instance of the nested encoder factory, which tries a software
     * encoder for VP8 first.
     */
    @JvmStatic
    @Synchronized
    fun createVideoEncoderFactory(): VideoEncoderFactory = newVideoEncoderFactory()

    /**
     * Returns the shared devices manager's device list encoded as a JSON string, and throws when
     * no manager is available.
     */
    @JvmStatic
    @Synchronized
    fun enumerateDevices(): String = newEnumerateDevices()

    /**
     * On API 23 and above, routes audio to deviceId, or restores the default route when deviceId
     * is null or no audio manager exists. On older versions it does nothing.
     */
    @JvmStatic
    @Synchronized
    fun setAudioDeviceCB(deviceId: String?) {
        setAudioDeviceInternal(deviceId)
    }

    /**
     * Reads the current route from the shared audio manager; see getAudioDeviceInternal for the
     * version and null cases.
     */
    @JvmStatic
    @Synchronized
    fun getAudioDeviceCB(): String? {
        return getAudioDeviceInternal()
    }

    /**
     * Called only from release's delayed shared-context teardown. It clears both the camera
     * pipeline and the screen pipeline.
     */
    private fun disposeAllCapturers() {
        disposeVideoSource()
        disposeScreenVideoSource()
    }

    /**
     * Disposes the source first, then stops and disposes the capturer, then closes the processor.
     * Each field is set to null, so the next getUserMediaInternal finds no source and rebuilds.
     * When nothing is set, calling it only logs. lastVideoConstraints is left unchanged.
     */
    private fun disposeVideoSource() {
        Log.i(STATIC_TAG, "Disposing of video source/capturer")
        videoSource?.dispose()
        videoSource = null
        cameraCapturer?.stopCapture()
        cameraCapturer?.dispose()
        cameraCapturer = null
        videoProcessor?.close()
        videoProcessor = null
    }

    /**
     * Called from stopScreenShare, from onInputsUpdated when screen video turns off, and from the
     * failure path of startDisplayMediaInternal. Because every field is nulled, a second call
     * finds nothing to dispose.
     */
    internal fun disposeScreenVideoSource() {
      Log.i(STATIC_TAG, "Disposing of screen video source/capturer")
      screenVideoSource?.dispose()
      screenVideoSource = null
      screenCapturer?.stopCapture()
      screenCapturer?.dispose()
      screenCapturer = null
    }

    /**
     * A null facing mode matches any camera. user matches only front cameras, while environment,
     * left and right all match only non-front cameras. For example, environment tested against a
     * front camera returns false.
     */
    private fun matchesFacingMode(facingMode: FacingMode?, isFront: Boolean): Boolean = when (facingMode) {
      null -> true
      FacingMode.user -> isFront
      FacingMode.environment,
      FacingMode.left,
      FacingMode.right -> !isFront
    }

    /**
     * Fills one native stream with local media. If the video constraints match the previous call,
     * it reuses the camera pipeline; otherwise it rebuilds the pipeline. It then adds a new video
     * track, an audio track, or both. Constraints without video dispose the camera pipeline, and
     * constraints without audio dispose the stored audio source. The peer connection factory must
     * exist, and a rebuild also needs the weakly held context; if either is missing, the !! or the
     * throw fires.
     */
    private fun getUserMediaInternal(nativeStream: Long, jsonConstraints: String) {
      val peerConnectionFactory = CallClientSharedContext.getPeerConnectionFactory()!!
      val stream = MediaStream(nativeStream)

      Log.d(STATIC_TAG, "json constraints: $jsonConstraints")
      // mediaJson ignores unknown keys. Malformed JSON throws, and getUserMediaSafe reports and
      // rethrows the error.
      val constraints = mediaJson.decodeFromString<MediaConstraints>(jsonConstraints)
      Log.d(STATIC_TAG, "getUserMedia media constraints: $constraints")

      // Keeps the previous constraints before storing the new ones. Every comparison below uses
      // this saved copy.
      val lastVideoConstraintsTmp = lastVideoConstraints
      lastVideoConstraints = constraints.video

      // Torch and zoom are left out of this check because the reuse branch applies them to the
      // running capturer. For example, if only zoomRatio.ideal changes from 1.0 to 2.0, the source
      // is kept and only setZoom(2.0) is called.
      constraints.video?.let { videoConstraints ->
        val shouldRecreate = videoSource == null ||
          cameraCapturer == null ||
          lastVideoConstraintsTmp == null ||
          videoConstraints.width != lastVideoConstraintsTmp.width ||
          videoConstraints.height != lastVideoConstraintsTmp.height ||
          videoConstraints.deviceId != lastVideoConstraintsTmp.deviceId ||
          videoConstraints.frameRate != lastVideoConstraintsTmp.frameRate ||
          videoConstraints.aspectRatio != lastVideoConstraintsTmp.aspectRatio ||
          videoConstraints.facingMode != lastVideoConstraintsTmp.facingMode ||
          videoConstraints.dailyVideoProcessor != lastVideoConstraintsTmp.dailyVideoProcessor

        // The torch value uses exact, then ideal, and falls back to off. The zoom value uses
        // exact, then ideal, and may stay null.
        val torchChange = videoConstraints.torch != lastVideoConstraintsTmp?.torch
        val torchValue = videoConstraints.torch?.exact ?: videoConstraints.torch?.ideal ?: false
        val zoomChange = videoConstraints.zoomRatio != lastVideoConstraintsTmp?.zoomRatio
        val zoomValue = videoConstraints.zoomRatio?.exact
            ?: videoConstraints.zoomRatio?.ideal

        val videoSrc =
          if (shouldRecreate) {
            Log.i(STATIC_TAG, "Recreating video source")
            // The context is needed only when rebuilding, because the capturer and the optional
            // processor are created with it.
            val context = contextLeak.get() ?: throw Exception("Missing context")

            disposeVideoSource()

            // The device id is taken from exact, but facing mode, frame rate, width and height
            // come from ideal. Any missing number is passed on as Int.MAX_VALUE. For example, a
            // frameRate.ideal of 29.97 becomes 29 through toInt.
            val deviceName = constraints.video?.deviceId?.exact
            val facingMode = constraints.video?.facingMode?.ideal
            val frameRate = constraints.video?.frameRate?.ideal?.toInt() ?: Int.MAX_VALUE
            val width = constraints.video?.width?.ideal ?: Int.MAX_VALUE
            val height = constraints.video?.height?.ideal ?: Int.MAX_VALUE

            // Camera2 is used when the platform supports it, and Camera1 otherwise. The enumerator
            // is replaced on every rebuild and read only after this assignment.
            enumerator =
              if (Camera2Enumerator.isSupported(contextLeak.get())) {
                Camera2Enumerator(contextLeak.get())
              } else {
                Camera1Enumerator()
              }

            val deviceNames = enumerator.deviceNames
            // Keep the requested device if it matches the facing mode, else pick the first matching one
            val name =
              if (
                deviceName?.let {
                  // A requested id is kept only if it is in the list and matches the facing mode.
                  // Otherwise the fallback treats a null facing mode as user, picks the first
                  // front camera, and if there is none, the first camera of any kind. An empty
                  // device list yields a null name.
                  deviceNames.contains(it) &&
                    matchesFacingMode(facingMode, enumerator.isFrontFacing(it))
                } == true
              ) {
                deviceName
              } else {
                (
                  deviceNames.firstOrNull { deviceName ->
                    matchesFacingMode(
                      facingMode ?: FacingMode.user,
                      enumerator.isFrontFacing(deviceName),
                    )
                  } ?: deviceNames.firstOrNull()
                )
              }

            // A null name leaves cameraCapturer null, so every later capturer call is skipped and
            // nothing feeds the new source. Since disposeVideoSource has already cleared the old
            // capturer, the stop and dispose here act only on a value that is still set.
            cameraCapturer = name?.let {
              cameraCapturer?.stopCapture()
              cameraCapturer?.dispose()
              cameraCapturer = null
              enumerator.createCapturer(it, this)
            }
            val nativeSrc = peerConnectionFactory.createVideoSource(false, true)

            // Torch and zoom are applied to the new capturer before it is initialized, so a
            // rebuild keeps the requested torch and zoom.
            cameraCapturer?.setTorch(torchValue)
            cameraCapturer?.setZoom(zoomValue)

            // By default the capturer feeds the source's own observer. With a processor, the chain
            // becomes capturer, then processor, then source observer.
            var capturerObserver = nativeSrc.capturerObserver

            if (videoConstraints.dailyVideoProcessor != null) {
              // Asking for a processor without its data throws, and getUserMediaSafe reports and
              // rethrows that exception.
              if (videoConstraints.dailyVideoProcessorData == null) {
                throw Exception("Missing video processor token")
              }

              val processor =
                BanubaVideoProcessor(
                  context,
                  videoConstraints.dailyVideoProcessor!!,
                  videoConstraints.dailyVideoProcessorData!!,
                  capturerObserver,
                )
              // Stored so that disposeVideoSource can close it on the next rebuild or on teardown.
              videoProcessor = processor
              capturerObserver = processor.capturerObserver
            }

            // Every camera capturer shares the companion's single capture thread helper.
            cameraCapturer?.initialize(
              captureThreadHelper,
              context,
              capturerObserver,
            )
            // Applies the ideal width, height and frame rate, or the Int.MAX_VALUE defaults
            // described above.
            cameraCapturer?.changeCaptureFormat(width, height, frameRate)

            videoSource = nativeSrc
            nativeSrc
          } else {
            Log.i(STATIC_TAG, "Using existing video source")
            // The reused source changes torch or zoom only when they differ from the saved
            // constraints. The !! holds because reaching this branch requires both cameraCapturer
            // and videoSource to be non-null.
            if (torchChange) {
              cameraCapturer!!.setTorch(torchValue)
            }
            if (zoomChange) {
              cameraCapturer!!.setZoom(zoomValue)
            }
            videoSource!!
          }
        // A new track with a random id is created on every call, even when the source is reused,
        // so several tracks can share one source.
        val videoTrack = peerConnectionFactory.createVideoTrack(UUID.randomUUID().toString(), videoSrc)
        stream.addTrack(videoTrack)
      } ?: disposeVideoSource()

      constraints.audio?.let {
        // Each call adds a fresh audio track. The source is the stored audioSource when one is
        // set, otherwise a newly created one, which is stored.
        val audioSrc = audioSource
          ?: peerConnectionFactory.createAudioSource(
            co.torvavel.webrtc.MediaConstraints(),
          ).also { audioSource = it }
        // Like the video track, each audio track gets a random UUID as its id.
        val track = peerConnectionFactory.createAudioTrack(UUID.randomUUID().toString(), audioSrc)
        stream.addTrack(track)
      } ?: run {
        // When the constraints have no audio, the shared source is disposed, so the next audio
        // request creates a new one.
        audioSource?.dispose()
        audioSource = null
      }
    }

    /**
     * Called by getDailyAndroidVersion just before it returns the same value.
     */
    @JvmStatic
    @Synchronized
    private fun logVersion() {
      Log.d(STATIC_TAG, "VERSION_NAME is ${BuildConfig.VERSION_NAME}")
    }

    /**
     * Catches any Throwable, including Errors. It logs it, passes it to the process's default
     * uncaught exception handler if one is set, and then rethrows it to the native caller.
     */
    @JvmStatic
    @Synchronized
    private fun getUserMediaSafe(nativeStream: Long, jsonConstraints: String) {
        try {
            getUserMediaInternal(nativeStream, jsonConstraints)
        } catch (f: Throwable) {
            Log.e(TAG, "Exception in getUserMedia", f)
            // The safe call skips reporting when no default handler is set. The throw that follows
            // runs in either case.
            Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(
                Thread.currentThread(), f)
            throw f
        }
    }

    /**
     * Needs the weakly held context and the intent stored by setScreenShareProjectionIntent. A
     * missing one makes !! throw a NullPointerException, which the catch handles: it disposes
     * whatever screen objects were stored and returns false.
     */
    @JvmStatic
    @Synchronized
    private fun startDisplayMediaInternal(nativeStream: Long): Boolean {
      Log.i(STATIC_TAG, "getDisplayMedia invoked")
      try {
        val stream = MediaStream(nativeStream)
        val peerConnectionFactory = CallClientSharedContext.getPeerConnectionFactory()!!

        // The capturer is notified through ScreenCapturerEndedHandler.instance.
        screenCapturer = ScreenVideoCapturer(
          contextLeak.get()!!,
          screenShareIntent.get()!!,
          ScreenCapturerEndedHandler.instance,
        )
        // The flags differ from the camera source, which uses (false, true).
        val nativeSrc = peerConnectionFactory.createVideoSource(true, false)
        // Unlike the camera path, each call creates its own thread helper for screen capture.
        val helper = SurfaceTextureHelper.create("ScreenVideoCapturerThread", EglUtils.eglBase.eglBaseContext)
        screenCapturer?.initialize(
          helper,
          nativeSrc.capturerObserver,
        )
        screenVideoSource = nativeSrc

        // Capture starts before the track is added to the stream. Any exception up to this point
        // still reaches the catch below.
        val videoTrack = peerConnectionFactory.createVideoTrack(UUID.randomUUID().toString(), nativeSrc)
        screenCapturer?.startCapture()
        stream.addTrack(videoTrack)
      } catch (ex: Exception) {
          Log.e(STATIC_TAG, "Failed to getDisplayMedia", ex)
          disposeScreenVideoSource()
          return false
      }
      return true
    }

    /**
     * Backs createVideoDecoderFactory and uses the same shared EGL context as the encoders.
     */
    @JvmStatic
    @Synchronized
    private fun newVideoDecoderFactory(): DefaultVideoDecoderFactory {
        return DefaultVideoDecoderFactory(EglUtils.eglBase.eglBaseContext)
    }

    /**
     * Backs createVideoEncoderFactory, returning a new factory each time.
     */
    @JvmStatic
    @Synchronized
    private fun newVideoEncoderFactory(): DailyEncoderFactory {
        return DailyEncoderFactory()
    }

    /**
     * Any exception, including the one for a missing manager, is logged and then rethrown to the
     * caller.
     */
    @JvmStatic
    @Synchronized
    private fun newEnumerateDevices(): String {
        try {
            // A null manager is turned into a RuntimeException so that it follows the same
            // log-and-rethrow path.
            val webRTCDevicesManager = CallClientSharedContext.getWebRTCDevicesManager() ?:
              throw RuntimeException("Devices manager was null")
              return Json.encodeToString(webRTCDevicesManager.enumerateDevices())
        } catch (ex: Exception) {
            Log.e(STATIC_TAG, "Got exception in eunmerateDevices", ex)
            throw ex
        }
    }

    @JvmStatic
    @Synchronized
    private fun setAudioDeviceInternal(deviceId: String?) {
        // Example on API 30: a null deviceId skips the inner block and restores the default route.
        // A non-null id with a present manager sets that device and returns early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (deviceId != null) {
                val audioManager = CallClientSharedContext.getAudioManager()
                if (audioManager != null) {
                    audioManager.setAudioDevice(deviceId)
                    return
                }
            }
            // Also reached when deviceId is non-null but no audio manager exists. The safe call
            // then does nothing.
            CallClientSharedContext.getAudioManager()?.restoreToDefaultAudioRoute()
        }
    }

    @JvmStatic
    @Synchronized
    private fun getAudioDeviceInternal(): String? {
      // Below API 23, a fixed text is returned instead of a device id. On API 23 and above the
      // audio manager must exist, or the !! throws.
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        CallClientSharedContext.getAudioManager()!!.getAudioDevice()
      } else {
        "Unsupported Android version"
      }
    }

    /**
     * Camera errors, freezes, opening, first-frame and close events are all ignored. Of these
     * camera callbacks, only disconnection is passed on.
     */
    override fun onCameraError(errorDescription: String?) {}

    /**
     * Passed to the shared context. Each registered client reacts through its contextClient, which
     * posts handleCameraDisconnected to that client's handler.
     */
    override fun onCameraDisconnected() {
      CallClientSharedContext.notifyCameraDisconnected()
    }

    override fun onCameraFreezed(errorDescription: String?) {}

    override fun onCameraOpening(cameraName: String?) {}

    override fun onFirstFrameAvailable() {}

    override fun onCameraClosed() {}

    // Held weakly
    private lateinit var contextLeak: WeakReference<Context>

    /**
     * videoSource, cameraCapturer, videoProcessor and lastVideoConstraints are set by
     * getUserMediaInternal. disposeVideoSource clears the first three; lastVideoConstraints is
     * only ever replaced.
     */
    private var videoSource: VideoSource? = null

    private var screenVideoSource: VideoSource? = null

    /**
     * lateinit, assigned on each rebuild and read only inside that same rebuild.
     */
    private lateinit var enumerator: CameraEnumerator
    private var cameraCapturer: CameraVideoCapturer? = null

    private var screenCapturer: ScreenVideoCapturer? = null

    /**
     * A single audio source shared by every getUserMedia audio track. It lives until a request
     * without audio disposes it.
     */
    private var audioSource: AudioSource? = null

    /**
     * Separate from the instance json because the static media path has no CallClient to use.
     */
    private val mediaJson = Json { ignoreUnknownKeys = true }
    /**
     * Created when the companion object is first initialized and shared by all camera capturers.
     * disposeVideoSource leaves it in place.
     */
    private val captureThreadHelper = SurfaceTextureHelper.create("VideoCapturerThread", EglUtils.eglBase.eglBaseContext)
    /**
     * Typed as AutoCloseable because disposeVideoSource only needs to close it.
     */
    private var videoProcessor: AutoCloseable? = null

    /**
     * Holds the video constraints of the latest getUserMedia call, which may be null, for the
     * change check on the next call.
     */
    private var lastVideoConstraints: VideoConstraints? = null

    /**
     * Holds the media projection result from setScreenShareProjectionIntent until getDisplayMedia
     * reads it. This class only ever sets it, so later screen-share enables reuse the same intent.
     */
    public val screenShareIntent: AtomicReference<Intent?> = AtomicReference(null)
  }

  /**
   * Used to encode requests and decode events. Unknown keys in incoming JSON are ignored instead
   * of failing the decode.
   */
  private val json = Json {
      ignoreUnknownKeys = true
    }

    /**
     * Methods, listener calls and event processing all go through this handler's looper. It
     * defaults to the main looper.
     */
    private val handler: Handler = handler ?: Handler(Looper.getMainLooper())

    /**
     * Makes release run its teardown at most once.
     */
    private var released: Boolean = false

    /**
     * Non-null from the end of init until release. After that, getNativeClientPtr throws and
     * invokeCallbackOnListeners drops events.
     */
    private var nativePtr: Long? = null
    /**
     * A plain ArrayList. addListener, removeListener and invokeCallbackOnListeners all call
     * ensureMainThread first, so it is only touched on the handler thread.
     */
    private val listeners = ArrayList<CallClientListener>()
    /**
     * Keyed by track name. The result handlers add entries on success, and entries are released by
     * the update and remove handlers or by release.
     */
    private val videoTracks = HashMap<CustomTrackName, CustomVideoTrackResources>()
    private val audioTracks = HashMap<CustomTrackName, CustomAudioTrackResources>()

    /**
     * Matches request ids with their listeners. onRequestCompleted passes each result back to it
     * on the handler thread.
     */
    private val requestManager = CallClientRequestGenericCallbackWithDataManager()

    /**
     * Registered with the shared context in init and removed during release's delayed teardown.
     * Both callbacks post their work, so the handlers run on this client's thread whichever thread
     * the shared context calls from.
     */
    private val contextClient = object : CallClientSharedContext.Client {
      override fun onDevicesChanged() {
          this@CallClient.handler.post {
              handleDevicesChanged(this@CallClient)
          }
      }
      override fun onCameraDisconnected() {
          this@CallClient.handler.post {
              handleCameraDisconnected(this@CallClient)
          }
      }
    }

    /**
     * Order matters. The thread check and lifecycle hook come first, then WebRTC and the shared
     * context are initialized, and the native client is created last. The getterState initializer
     * below runs only after this block.
     */
    init {
      val appCtx = appContext.applicationContext

      // Constructing the client off the handler's looper throws before anything is registered.
      ensureMainThread()

      // release itself checks the thread and ignores a second call. So if the app also calls
      // release after onDestroy, the second call only logs.
      lifecycle?.addObserver(object: DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            Log.d(TAG, "CallClient onDestroy has been invoked")
            release()
        }
      })

      // Initialize WebRTC
      PeerConnectionFactory.initialize(
        PeerConnectionFactory.InitializationOptions.builder(appCtx)
        .createInitializationOptions()
      )

      // Registers contextClient, so device-change and camera-disconnect notifications reach this
      // instance.
      CallClientSharedContext.initCallClientSharedContext(contextClient, appContext, true)

      // Hold the application context weakly
      contextLeak = WeakReference(appCtx)

      // takeIf turns a zero pointer into null, so the !! throws and construction fails.
      val ptr = CallClientKt.new().takeIf { it != 0L }!!
      CallClientKt.nativeSetDelegate(ptr, this)
      nativePtr = ptr
    }

    // Created once the native client exists
    private val getterState = LockedData(CallClientGetterState(this))

    /**
     * While joining or joined, and only on API 23 and above, the default audio route is
     * reconfigured before the native side is told about the device change.
     */
    private fun handleDevicesChanged(client: CallClient): Unit {
      val state = client.callState()

      if ((state == CallState.joined || state == CallState.joining) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        CallClientSharedContext.getAudioManager()?.configureDefaultAudioRoute()
      }

      // After release the pointer is null, so the native side is not notified.
      client.nativePtr?.let { CallClientKt.nativeTriggerOnDeviceChange(it) }
    }

    // Disables the camera input while the client is not released.
    private fun handleCameraDisconnected(client: CallClient): Unit {
      // The first argument disables only the camera. The microphone is passed as null, so its
      // state is left unchanged.
      if (client.nativePtr != null) {
        client.setInputsEnabled(false, microphone = null, listener = null)
      }
    }

  /**
   * Listeners are called in the order they were added. Once release has cleared nativePtr, every
   * event is dropped here.
   */
  private fun invokeCallbackOnListeners(invoker: (CallClientListener) -> Unit) {
    ensureMainThread()
    if (nativePtr == null) return
    listeners.forEach {
      invoker(it)
    }
  }

  /**
   * Always posts, even when already on the handler thread, so the runnable runs in a later message
   * rather than inline.
   */
  private fun postToUserThread(runnable: Runnable) {
    handler.post(runnable)
  }

  /**
   * Entry point for native events encoded as JSON. Decoding happens on the calling thread, and a
   * decode failure is logged and the event dropped. The decoded event is then run against
   * eventVisitor on the handler thread. eventVisitor is reached only from here.
   */
  @ExperimentalSerializationApi
  fun eventListener(jsonEvent: String): Unit {
    Log.d(TAG, "Received EVENT => $jsonEvent")

    val event =
      try {
        json.decodeFromString<DailyEventBase>(jsonEvent)
      } catch (ex: Exception) {
          Log.e(TAG, "Ignoring invalid event", ex)
          return
      }

    // Each event is dispatched in its own handler message, in the order events arrived.
    handler.post { event.visit(eventVisitor) }
  }

  /**
   * Joins the call at [url], optionally with a [meetingToken] and initial [clientSettings].
   */
  fun join(
      url: String,
      meetingToken: MeetingToken? = null,
      clientSettings: ClientSettingsUpdate? = null,
    listener: RequestListenerWithData<CallJoinData>,
  ) = runOnHandler {
    // Reading the pointer first means a released client throws before any listener is registered
    // for this join.
    val clientPtr = getNativeClientPtr()
    // Serialize the client settings, or pass null when there are none
    val clientSettingsJson = clientSettings?.let {
      // With no settings the native call receives null. When settings are given, their JSON is
      // also logged at debug level.
      json.encodeToString(clientSettings).also { Log.d(TAG, it) }
    }

    requestManager.makeRequest(listener, CallJoinData.serializer()) { request ->
        CallClientKt.join(
            nativePtr = clientPtr,
            optRequestId = request.id,
            url = url,
            token = meetingToken?.token,
            clientSettings = clientSettingsJson,
        )
    }

    // The audio manager is told a call is active as soon as the join request is sent, without
    // waiting for the result. leave does the reverse.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        CallClientSharedContext.getAudioManager()?.clientInActiveCall(this@CallClient)
    }
  }

  fun setUserName(
      userName: String,
      listener: RequestListener? = null
  ) = runOnHandler {
      // The usual request pattern: on the handler thread, requestManager assigns a request id and
      // runs the lambda, which calls the native function with that id.
      requestManager.makeRequest(listener) { request ->
          CallClientKt.nativeSetUserName(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id,
              userName = userName
          )
      }
  }

  /**
   * A null proxyUrl is passed to the native side as null.
   */
  fun setProxyUrl(
    proxyUrl: String?,
    listener: RequestListener? = null
  ) = runOnHandler {
      requestManager.makeRequest(listener) { request ->
          CallClientKt.nativeSetProxyUrl(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            proxyUrl = proxyUrl
          )
      }
  }

  /**
   * Optionally provide an ice config to connect
   */
  fun setIceConfig(
    iceConfig: IceConfig?,
    listener: RequestListener? = null
  ) = runOnHandler {
      // A null config is sent as a null string, not as the JSON text "null".
      val json = iceConfig?.let {
          json.encodeToString(it)
      }
      requestManager.makeRequest(listener) { request ->
          CallClientKt.nativeSetIceConfig(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            json = json
          )
      }
  }

  fun updatePermissions(
    update: ParticipantPermissionsUpdate,
    listener: RequestListener? = null
  ) = runOnHandler {
      // The update is encoded on the handler thread, just before the request is registered.
      val json = json.encodeToString(update)
      requestManager.makeRequest(listener) { request ->
          CallClientKt.nativeUpdatePermissions(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id,
              json = json
          )
      }
  }

  fun updateRemoteParticipants(
    updatesById: Map<ParticipantId, RemoteParticipantUpdate>,
    listener: RequestListener? = null
  ) {
      runOnHandler {
          // The map is encoded with the default map serializer, so its keys are written through
          // ParticipantId's serializer.
          val json = json.encodeToString(updatesById)
          requestManager.makeRequest(listener) { request ->
              CallClientKt.nativeUpdateRemoteParticipants(
                  nativePtr = getNativeClientPtr(),
                  optRequestId = request.id,
                  json = json)
          }
      }
  }

  fun ejectRemoteParticipants(
    ids: List<ParticipantId>,
    listener: RequestListener? = null
  ) {
      runOnHandler {
          // The id list is encoded as a JSON array.
          val json = json.encodeToString(ids)
          requestManager.makeRequest(listener) { request ->
              CallClientKt.nativeEjectRemoteParticipants(
                  nativePtr = getNativeClientPtr(),
                  optRequestId = request.id,
                  json = json)
          }
      }
  }

  /**
   * Send an app message to one recipient, or all participants, if the recipient is Recipient.All
   */
  fun sendAppMessage(
    message: String,
    recipient: Recipient,
    listener: RequestListener? = null,
  ) {
    // Recipient.All maps to a null target; a participant maps to its UUID string. The message text
    // is passed as the json argument without being re-encoded.
    val pid = when (recipient) {
      is Recipient.All -> null
      is Recipient.Participant -> recipient.id
    }

    runOnHandler {
      requestManager.makeRequest(listener) { request ->
          return@makeRequest CallClientKt.nativeSendAppMessage(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id,
              json = message,
              to = pid?.uuid?.toString())
      }
    }
  }

  /**
   * Stores the media projection permission result data and enables the screen video input.
   */
  fun startScreenShare(mediaProjectionPermissionResultData: Intent, listener: RequestListener? = null) {
    // The intent has to be stored before updateInputs is called, because updateInputs rejects
    // enabling screen video while no intent is set.
    Log.i(STATIC_TAG, "startScreenShare invoked: $mediaProjectionPermissionResultData")
    setScreenShareProjectionIntent(mediaProjectionPermissionResultData)
    updateInputs(
      InputSettingsUpdate(
        screenVideo = ScreenVideoInputSettingsUpdate(
          Enable()
        )
      ),
      listener
    )
  }

  fun setScreenShareProjectionIntent(mediaProjectionPermissionResultData: Intent) {
    screenShareIntent.set(mediaProjectionPermissionResultData)
  }

  /**
   * The local screen capturer is disposed right away, before the native side handles the disable.
   * When onInputsUpdated later sees screen video turn off, its own dispose call finds nothing
   * left.
   */
  fun stopScreenShare(listener: RequestListener? = null) {
    Log.i(STATIC_TAG, "stopScreenShare invoked.")
    disposeScreenVideoSource()
    updateInputs(
      InputSettingsUpdate(
        screenVideo = ScreenVideoInputSettingsUpdate(
          Disable()
        )
      ),
      listener
    )
  }

  // Fetches the call configuration for the call at `url`.
  fun callConfigFor(url: String, token: MeetingToken? = null, listener: RequestListenerWithData<CallConfiguration>) = runOnHandler {
      // On success the listener receives a CallConfiguration; requestManager is given its
      // serializer together with the listener.
      requestManager.makeRequest(listener, CallConfiguration.serializer()) { request ->
        CallClientKt.nativeCallConfigFor(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            url = url,
            token = token?.token)
      }
  }

  /**
     * Update the audio input to the device designated
     * by the provided device ID.
     */
  fun setAudioDevice(deviceId: String, listener: RequestListener? = null) {
    // This goes through the native input settings, not through the shared audio manager that
    // audioDevice() reads.
    updateInputs(
      InputSettingsUpdate(
        microphone = MicrophoneInputSettingsUpdate(
          settings = AudioMediaTrackSettingsUpdate(Device(deviceId))
        )
      ),
      listener
    )
  }

  /**
     * Returns the current audio device, or null when there is no audio manager.
     */
  fun audioDevice(): String? {
    // Reads the shared audio manager directly, bypassing the cached client state.
    return CallClientSharedContext.getAudioManager()?.getAudioDevice()
  }

  /**
   * Validation runs on the caller's thread before switching to the handler, so its exceptions
   * reach the caller directly.
   */
  fun updateInputs(
    inputSettings: Update<InputSettingsUpdate>,
    listener: RequestListener? = null
  ) {
    // Screen share can only be enabled once the projection intent was provided
    val screenVideo = (inputSettings as? InputSettingsUpdate)?.screenVideo
    // Example: InputSettingsUpdate(screenVideo = ScreenVideoInputSettingsUpdate(Enable())) throws
    // when no intent has been stored. A Disable update, or an update that is not an
    // InputSettingsUpdate, passes.
    if (inputSettings is InputSettingsUpdate && screenVideo is ScreenVideoInputSettingsUpdate &&
      screenVideo.isEnabled is Enable && screenShareIntent.get() == null
    ) {
      throw RuntimeException("Not allowed to invoke updateInputs to enable the screen share before invoking setScreenShareProjectionIntent.")
    }

    // Each safe cast yields null when the update has a different shape, so the version check runs
    // only for an enabled VideoProcessor in the camera settings.
    val cameraSettings = ((inputSettings as? InputSettingsUpdate)?.camera as? CameraInputSettingsUpdate)?.settings
    val processor = (cameraSettings as? VideoMediaTrackSettingsUpdate)?.processor
    if (processor is VideoProcessor && processor.isEnabled) {
      BanubaVideoProcessor.checkPluginVersionCode()
    }

    runOnHandler {
      // Encoded with UpdateSerializer over InputSettingsUpdate's serializer because the parameter
      // has the general Update type.
      val json = json.encodeToString(UpdateSerializer(InputSettingsUpdate.serializer()), inputSettings)
      requestManager.makeRequest(listener) { request ->
          CallClientKt.updateInputs(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            json = json
          )
      }
    }
  }

  /**
   * All three subscription variants lead into updateSubscriptionsInternal. A map that is left out
   * is sent as null, not as an empty object.
   */
  fun updateSubscriptionsForParticipants(
    forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>,
    listener: RequestListener? = null
  ) = updateSubscriptionsInternal(forParticipants, null, listener)

  fun updateSubscriptionsForParticipantsWithProfiles(
    forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>,
    listener: RequestListener? = null
  ) = updateSubscriptionsInternal(null, forParticipantsWithProfiles, listener)

  fun updateSubscriptions(
    forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>,
    forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>,
    listener: RequestListener? = null
  ) = updateSubscriptionsInternal(forParticipants, forParticipantsWithProfiles, listener)

  fun updateSubscriptionProfiles(
    subscriptionProfiles: Map<SubscriptionProfile, Update<MediaSubscriptionSettingsUpdate>>,
    listener: RequestListener? = null
  ) = runOnHandler {
    Log.d(TAG, "updateSubscriptionProfiles has been invoked")
    // Uses a dedicated serializer for maps keyed by subscription profile.
    val json = json.encodeToString(subscriptionProfileSettingsUpdatesByProfileSerializer, subscriptionProfiles)

    requestManager.makeRequest(listener) { request ->
        CallClientKt.nativeUpdateSubscriptionProfiles(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            json = json
        )
    }
  }

  /**
   * Like the other public getters, this returns the value cached in getterState instead of calling
   * the native client.
   */
  fun subscriptions(): Map<ParticipantId, SubscriptionSettings>
    = getterState.sync { subscriptions }

  fun subscriptionProfiles(): Map<SubscriptionProfile, MediaSubscriptionSettings>
    = getterState.sync { subscriptionProfiles }

  /**
   * Reads directly from the native client and bypasses the cache. It requires the handler thread
   * and an unreleased client, because it goes through getNativeClientPtr.
   */
  internal fun subscriptionProfilesNative(): Map<SubscriptionProfile, MediaSubscriptionSettings> {
      val json = CallClientKt.nativeSubscriptionProfiles(
          nativePtr = getNativeClientPtr()
      )
      return this.json.decodeFromString(json)
  }

  /**
   * Returns current input settings for microphone, camera, and screen video streaming.
   */
  fun inputs(): InputSettings = getterState.sync { inputs }

  /**
   * Same conditions as the other *Native readers: handler thread only, and it throws after
   * release.
   */
  internal fun inputsNative(): InputSettings {
      val json = CallClientKt.nativeInputs(
          nativePtr = getNativeClientPtr()
      )
      return this.json.decodeFromString(json)
  }

  fun updatePublishing(
    publishSettings: Update<PublishingSettingsUpdate>,
    listener: RequestListener? = null
  ) = runOnHandler {
    val json = json.encodeToString(UpdateSerializer(PublishingSettingsUpdate.serializer()), publishSettings)
    Log.d(TAG, "Update publishing: $json")
    requestManager.makeRequest(listener) { request ->
        CallClientKt.updatePublishing(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            json = json
        )
    }
  }

  fun publishing(): PublishingSettings = getterState.sync { publishing }

  /**
   * Logs the raw native JSON before decoding it.
   */
  internal fun publishingNative(): PublishingSettings {
      val json = CallClientKt.nativePublishing(
          nativePtr = getNativeClientPtr()
      )
      Log.d(TAG, "nativePublishing => $json")
      return this.json.decodeFromString(json)
  }

  /**
   * The participants() inside the lambda is the cached state's own function, not this method.
   */
  fun participants(): Participants = getterState.sync { participants() }

  internal fun participantsNative(): Participants = CallClientKt.nativeParticipants(
      nativePtr = getNativeClientPtr()
  ).toParticipants()

  fun participantCounts(): ParticipantCounts = getterState.sync { participantCounts }

  /**
   * The cached stats may be null, in which case the !! throws a NullPointerException.
   */
  fun getNetworkStats(): NetworkStats = getterState.sync { networkStats }!!

  /**
   * Returns null when the native side has no stats. Otherwise the JSON is decoded, and the decoded
   * value may itself be null.
   */
  internal fun getNetworkStatsNative(): NetworkStats? = CallClientKt.nativeGetNetworkStats(
      nativePtr = getNativeClientPtr()
  )?.let {
      json.decodeFromString<NetworkStats?>(it)
  }

  fun callState(): CallState = getterState.sync { callState }

  /**
   * Starts a live stream to the given endpoints.
   * On success, the listener receives the `StreamId` of the stream.
   */
  fun startLiveStream(
    endpoints: LiveStreamEndpoints,
    streamingSettings: StreamingSettings? = null,
    streamId: StreamId? = null,
    forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming,
    listener: RequestListenerWithData<StreamId>? = null,
  ) {
    // forceNew becomes true and onlyIfNotAlreadyStreaming becomes false in the request properties.
    val forceNewBool = when (forceNew) {
        StreamingStartMode.forceNew -> true
        StreamingStartMode.onlyIfNotAlreadyStreaming -> false
    }

    runOnHandler {
      // Built and encoded on the handler thread. On success, the listener receives the StreamId
      // decoded with its serializer.
      val properties = StartLiveStreamProperties(
        endpoints = endpoints,
        streamingSettings = streamingSettings,
        streamId = streamId,
        forceNew = forceNewBool
      )
      val json = json.encodeToString(properties)

      requestManager.makeRequest(listener, StreamId.serializer()) { request ->
          CallClientKt.nativeStartLiveStream(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id,
              json = json
          )
      }
    }
  }

  fun addLiveStreamingEndpoints(
    endpoints: LiveStreamEndpoints.Preconfigured,
    streamId: StreamId? = null,
    listener: RequestListener? = null
  ) = runOnHandler {
    // Here the JSON is encoded inside the request lambda. The stream id is sent as its id string,
    // or as null when absent.
    requestManager.makeRequest(listener) { request ->
        val json = json.encodeToString(endpoints)
        return@makeRequest CallClientKt.nativeAddLiveStreamingEndpoints(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            json = json,
            optStreamId = streamId?.id?.toString()
        )
    }
  }

  fun removeLiveStreamingEndpoints(
    endpoints: LiveStreamEndpoints.Preconfigured,
    streamId: StreamId? = null,
    listener: RequestListener? = null
  ) = runOnHandler {
      requestManager.makeRequest(listener) { request ->
          val json = json.encodeToString(endpoints)
          return@makeRequest CallClientKt.nativeRemoveLiveStreamingEndpoints(
          nativePtr = getNativeClientPtr(),
          optRequestId = request.id,
          json = json,
          optStreamId = streamId?.id?.toString()
          )
      }
  }

  /**
   * When no streamId is given, null is passed and the native side chooses which stream to act on.
   */
  fun stopLiveStream(streamId: StreamId? = null, listener: RequestListener? = null) = runOnHandler {
      requestManager.makeRequest(listener) { request ->
          return@makeRequest CallClientKt.nativeStopLiveStream(
          nativePtr = getNativeClientPtr(),
          optRequestId = request.id,
          optStreamId = streamId?.id?.toString()
          )
      }
  }

  fun updateLiveStream(
    streamingSettings: StreamingUpdateSettings,
    streamId: StreamId? = null,
    listener: RequestListener? = null
  ) = runOnHandler {
      requestManager.makeRequest(listener) { request ->
          val json = json.encodeToString(StreamingUpdateSettings.serializer(), streamingSettings)
          return@makeRequest CallClientKt.nativeUpdateLiveStream(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id,
              json = json,
              optStreamId = streamId?.id?.toString()
          )
      }
  }

  /**
   * Starts a recording.
   * On success, the listener receives the `StreamId` of the recording.
   */
  fun startRecording(
    streamingSettings: StreamingSettings? = null,
    streamId: StreamId? = null,
    forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming,
    listener: RequestListenerWithData<StreamId>? = null,
  ) {
    val forceNewBool = when (forceNew) {
        StreamingStartMode.forceNew -> true
        StreamingStartMode.onlyIfNotAlreadyStreaming -> false
    }

    runOnHandler {
      // The recording properties carry the stream id in their instanceId field.
      val properties = StartRecordingProperties(
        streamingSettings = streamingSettings,
        instanceId = streamId,
        forceNew = forceNewBool
      )
      val json = json.encodeToString(properties)

      requestManager.makeRequest(listener, StreamId.serializer()) { request ->
          CallClientKt.nativeStartRecording(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id,
              json = json
          )
      }
    }
  }

  fun stopRecording(
    streamId: StreamId? = null,
    listener: RequestListener? = null,
  ) = runOnHandler {
    requestManager.makeRequest(listener) { request ->
        return@makeRequest CallClientKt.nativeStopRecording(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            optStreamId = streamId?.id?.toString()
        )
    }
  }

  fun updateRecording(
    streamingSettings: StreamingUpdateSettings,
    streamId: StreamId? = null,
    listener: RequestListener? = null
  ) = runOnHandler {
      // Unlike updateLiveStream, the JSON and the id string are computed before makeRequest runs.
      val json = json.encodeToString(StreamingUpdateSettings.serializer(), streamingSettings)
      val optStreamId = streamId?.id?.toString()
      requestManager.makeRequest(listener) { request ->
          return@makeRequest CallClientKt.nativeUpdateRecording(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id,
              json = json,
              optStreamId = optStreamId
          )
      }
  }

  /**
   * Starts a new transcription session.
   *
   * @param properties Options to send to the transcription service.
   * @param listener Callback for confirmation (or error)
   */
  fun startTranscription(properties: StartTranscriptionProperties, listener: RequestListener? = null) {
    // Encoded on the caller's thread, before switching to the handler, so encoding errors reach
    // the caller directly.
    val json = json.encodeToString(properties)
    runOnHandler {
        requestManager.makeRequest(listener) {
            request ->
            CallClientKt.nativeStartTranscription(
                nativePtr = getNativeClientPtr(),
                optRequestId = request.id,
                json = json
            )
        }
    }
  }

  /**
   * Stop transcribing.
   *
   * @param listener Callback for confirmation (or error)
   */
  fun stopTranscription(listener: RequestListener? = null) {
    runOnHandler {
        requestManager.makeRequest(listener) {
            request ->
              CallClientKt.nativeStopTranscription(
                  nativePtr = getNativeClientPtr(),
                  optRequestId = request.id
              )
        }
    }
  }

  /**
     * Start observing changes to the audio level of remote participants in the call.
     *
     * @param intervalMs Minimum time elapsed between updates, in milliseconds (0 when null).
     */
  fun startRemoteParticipantsAudioLevelObserver(
    intervalMs: Long? = null,
    listener: RequestListener? = null
  ) {
    // A null interval is sent as 0 ms, as it is in the local observer below.
    runOnHandler {
        requestManager.makeRequest(listener) { request ->
        CallClientKt.nativeStartRemoteParticipantsAudioLevelObserver(
                nativePtr = getNativeClientPtr(),
                optRequestId = request.id,
                periodMs = intervalMs ?: 0L)
        }
    }
  }

  /**
   * Stop observing changes to the audio levels of remote participants.
   */
  fun stopRemoteParticipantsAudioLevelObserver(listener: RequestListener? = null) {
    runOnHandler {
        requestManager.makeRequest(listener) { request ->
            CallClientKt.nativeStopRemoteParticipantsAudioLevelObserver(
                nativePtr = getNativeClientPtr(),
                optRequestId = request.id)
        }
    }
  }

  /**
   * Start observing changes to the local audio level in the call.
   *
   * @param intervalMs Minimum time elapsed between updates, in milliseconds (0 when null).
   */
  fun startLocalAudioLevelObserver(intervalMs: Long? = null, listener: RequestListener? = null) {
    runOnHandler {
        requestManager.makeRequest(listener) { request ->
        CallClientKt.nativeStartLocalAudioLevelObserver(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            periodMs = intervalMs ?: 0L
        )
    }
    }
  }

  /**
   * Stop observing changes to the local audio level.
   *
   * @param listener optional callback for local audio level observer stop confirmation or errors
   */
  fun stopLocalAudioLevelObserver(listener: RequestListener? = null) {
    runOnHandler {
      requestManager.makeRequest(listener) { request ->
          CallClientKt.nativeStopLocalAudioLevelObserver(
              nativePtr = getNativeClientPtr(),
              optRequestId = request.id
              )
      }
    }
  }

  /**
   * Last known remote participants audio levels.
   */
  fun remoteParticipantsAudioLevel(): Map<ParticipantId, Float> = getterState.sync { participantsAudioLevel }

  /**
   * Last known local participant audio level.
   */
  fun localAudioLevel(): Float = getterState.sync { localAudioLevel }

  /**
   * Adding a listener that is already registered does nothing, so each listener is called once per
   * event.
   */
  fun addListener(callClientListener: CallClientListener) {
    ensureMainThread()
    // The contains check is what stops duplicates. Listeners are compared with equals.
    if (!listeners.contains(callClientListener)) listeners.add(callClientListener)
  }

  fun removeListener(callClientListener: CallClientListener) {
    ensureMainThread()
    if (listeners.contains(callClientListener)) listeners.remove(callClientListener)
  }

  fun availableDevices(): AvailableDevices = getterState.sync { availableDevices }

  /**
   * Logs the raw JSON and decodes it without going through the cache.
   */
  internal fun availableDevicesNative(): AvailableDevices {
      val json = CallClientKt.nativeAvailableDevices(
          nativePtr = getNativeClientPtr(),
      )
      Log.d(TAG, "CallClient availableDevices: $json")
      return this.json.decodeFromString(json)
  }

  fun activeSpeaker(): Participant? = getterState.sync { activeSpeaker }

  /**
     * Leaves the call.
     */
  fun leave(listener: RequestListener? = null) = runOnHandler {
    // The audio manager is told the call ended as soon as the leave request is sent, not when it
    // completes.
    requestManager.makeRequest(listener) { request ->
        CallClientKt.nativeLeave(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        CallClientSharedContext.getAudioManager()?.clientEndActiveCall(this@CallClient)
    }
  }

  /**
   * Teardown order: mark as released, destroy the native client, release the custom tracks, clear
   * the pointer, and after 4000 ms release the shared context and the capturers. It must run on
   * the handler thread, and later calls only log.
   */
  fun release() {
      ensureMainThread()
      // Also covers the lifecycle observer and a manual call both reaching release.
      if (released) {
          Log.d(TAG, "CallClient already released")
          return
      }
      released = true
      Log.i(TAG, "Releasing CallClient resources")
      // The native client is destroyed first. nativePtr is cleared only after the custom tracks
      // have been released.
      nativePtr?.let { CallClientKt.nativeDestroy(it) }

      // Clean up the custom video and audio track resources
      for ((_, videoResources) in videoTracks) {
          // Each set of track resources releases its own source and track. Both maps are cleared
          // afterwards, so no handler finds them again.
          videoResources.release()
      }
      videoTracks.clear()
      for ((_, audioResources) in audioTracks) {
          audioResources.release()
      }
      audioTracks.clear()

      // From here on, any request method throws IllegalStateException from getNativeClientPtr, and
      // incoming events no longer reach listeners.
      nativePtr = null

      // The 4000 ms delay runs on this same handler. Capturer disposal is passed to
      // releaseCallClientSharedContext as a block instead of being run here directly.
      handler.postDelayed({
          CallClientSharedContext.releaseCallClientSharedContext(contextClient) {
              disposeAllCapturers()
          }
      }, 4000)
  }

  /**
   * Enables or disables both the camera and microphone.
   * Passing null to either parameter keeps the current enabled/disabled state for that input.
   */
  fun setInputsEnabled(
    camera: Boolean? = null,
    microphone: Boolean? = null,
    listener: RequestListener? = null,
  ) {
    // Only the inputs that are given are set. For example, camera=false with microphone=null
    // builds an update that touches only the camera.
    val inputs =
      InputSettingsUpdate.Builder().apply {
        if (camera != null) withCamera(camera)
        if (microphone != null) withMicrophone(microphone)
      }.build()
    updateInputs(inputs, listener)
  }

  /**
     * Enables/disables the camera torch.
     */
  fun setCameraTorch(enabled: Boolean, listener: RequestListener? = null) {
    // Sent through the native input settings. When the resulting constraints reach getUserMedia
    // with only the torch changed, the torch is set on the running capturer without rebuilding it.
    updateInputs(
      InputSettingsUpdate(
        camera = CameraInputSettingsUpdate(
          settings = VideoMediaTrackSettingsUpdate(
            torch = Torch(enabled)
          )
        )
      ),
      listener
    )
  }

  /**
   * Sets the camera zoom ratio.
   */
  fun setCameraZoom(ratio: Double, listener: RequestListener? = null) {
    // Like the torch, a zoom-only change reaches the running capturer through setZoom, with no
    // rebuild.
    updateInputs(
      InputSettingsUpdate(
        camera = CameraInputSettingsUpdate(
          settings = VideoMediaTrackSettingsUpdate(
            zoom = ZoomRatio(ratio)
          )
        )
      ),
      listener
    )
  }

    /**
     * Configure whether to publish the camera, the microphone, or both
     * @param camera Whether to publish the camera
     * @param microphone Whether to publish the microphone
     * @param listener
     */
  fun setIsPublishing(
    camera: Boolean? = null,
    microphone: Boolean? = null,
    listener: RequestListener? = null,
  ) {
    // Same pattern as setInputsEnabled: a null argument leaves that publishing flag out of the
    // update.
    val publishing = PublishingSettingsUpdate.Builder().apply {
      if (camera != null) withCamera(camera)
      if (microphone != null) withMicrophone(microphone)
    }.build()
    updatePublishing(publishing, listener)
  }

  /**
   * Overload function for registering subscription updates for all the participant's stream media
   *
   * @param participantId
   * @param state subscription state for media
   * @param listener callback listener to note status of the register request
   */
  fun setSubscriptionState(
      participantId: ParticipantId,
      state: SubscriptionState,
      listener: RequestListener? = null) {

      // Wraps the single pair in a map and hands it to the map overload.
      setSubscriptionState(mapOf(participantId to state), listener)
  }

  fun setSubscriptionState(
      participantId: ParticipantId,
      camera: SubscriptionState? = null,
      microphone: SubscriptionState? = null,
      screenVideo: SubscriptionState? = null,
      screenAudio: SubscriptionState? = null,
      listener: RequestListener? = null) {

      // Tracks passed as null stay null in this update, so they are left out of the resulting
      // patch.
      val trackSubscriptionStateUpdate = mapOf(
          participantId to TrackSubscriptionStateUpdate(
              camera = camera,
              microphone = microphone,
              screenVideo = screenVideo,
              screenAudio = screenAudio))

      setSubscriptionStateForParticipantMedia(trackSubscriptionStateUpdate, listener)
  }

  /**
   * @param participantIdToState Mapping from participant ID to Subscription State, applied to all the streams of a given participant.
   * @param listener callback listener to note the status of the register request
   */
  fun setSubscriptionState(
      participantIdToState: Map<ParticipantId, SubscriptionState>,
      listener: RequestListener? = null) {

      // TrackSubscriptionStateUpdate.withAll applies one state to every track of that participant.
      val trackSubscriptionStateUpdates: MutableMap<ParticipantId, TrackSubscriptionStateUpdate> = mutableMapOf()
      for ((pId, state) in participantIdToState) {
          trackSubscriptionStateUpdates[pId] = TrackSubscriptionStateUpdate.withAll(state)
      }
      setSubscriptionStateForParticipantMedia(trackSubscriptionStateUpdates, listener)
  }

  /**
   * Sets the subscription state for a participants media streams.
   *
   * @param participantIdToTracks Mapping from participant ID to Tracks. Provides a way to register partial track subscription state.
   * @param listener callback listener to note the status of the subscription state request
   */
  fun setSubscriptionStateForParticipantMedia(
      participantIdToTracks: Map<ParticipantId, TrackSubscriptionStateUpdate>,
      listener: RequestListener? = null) {

      val updates: MutableMap<ParticipantId, SubscriptionSettingsUpdate> = mutableMapOf()

      // Each non-null track state becomes SubscriptionStateUpdate.from(state); null ones stay
      // null. For example, if only camera is given, the patch sets camera and leaves microphone,
      // screenAudio and screenVideo null.
      for ((pId, trackSubscriptionStateUpdate) in participantIdToTracks) {
          val subscriptionStatePatch = MediaSubscriptionSettingsUpdate(
              microphone = trackSubscriptionStateUpdate.microphone?.let { SubscriptionStateUpdate.from(it) },
              camera = trackSubscriptionStateUpdate.camera?.let { SubscriptionStateUpdate.from(it) },
              screenAudio = trackSubscriptionStateUpdate.screenAudio?.let { SubscriptionStateUpdate.from(it) },
              screenVideo = trackSubscriptionStateUpdate.screenVideo?.let { SubscriptionStateUpdate.from(it) })

          updates[pId] = SubscriptionSettingsUpdate(
              media = subscriptionStatePatch)
      }

      // Sent through the per-participant path, so profile-level settings are not affected.
      updateSubscriptionsForParticipants(updates, listener)
  }

  /**
   * Overload function for setting a subscription profile for a participant.
   *
   * @param participantId the participant ID to set the profile for
   * @param profile Preset profile to configure the participant's media delivery settings
   * @param listener callback listener to note status of the subscription profile request
   */
  fun setSubscriptionProfile(
      participantId: ParticipantId,
      profile: SubscriptionProfile,
      listener: RequestListener? = null) {

      setSubscriptionProfile(mapOf(participantId to profile), listener)
  }

  /**
   *  Provides a way to configure a subscription profile for participants.
   *
   *  @param participantIdToProfile Mapping from participant ID to Subscription Profile
   *  @param listener Callback listener to note status of the subscription profile request
   */
  fun setSubscriptionProfile(
      participantIdToProfile: Map<ParticipantId, SubscriptionProfile>,
      listener: RequestListener? = null) {

      // Each participant's update carries only the profile; its media field stays unset.
      val updates: MutableMap<ParticipantId, SubscriptionSettingsUpdate> = mutableMapOf()
      for ((pId, profile) in participantIdToProfile) {
          updates[pId] = SubscriptionSettingsUpdate(
              profile = profile
          )
      }
      updateSubscriptionsForParticipants(updates, listener)
  }

    /**
     * The track resources are created on the handler thread before the native call, and the native
     * side receives a pointer to the track. The result handler then decides whether the resources
     * are kept or released.
     */
    fun addCustomAudioTrack(name: CustomTrackName, source: CustomAudioSource, listener: RequestListener) {
        runOnHandler {
            val trackId = UUID.randomUUID()

            Log.i(TAG, "Creating custom audio track $name with track ID ${trackId}")

            // Construction throws when the native audio source pointer is 0, before any request is
            // made.
            val track = CustomAudioTrackResources(trackId, source)
            val trackPtr = CallClientSharedContext.getCustomAudioTrackPtr(track.track)

            // Inside this SAM lambda, this still refers to the CallClient, which the handler needs
            // in order to reach audioTracks.
            val internalListener = RequestListener { result: RequestResult ->
                handleCustomAudioTrackResult(track, this, name, listener, result)
            }

            // The internal listener runs first, so the track map is up to date before the caller's
            // listener is invoked.
            requestManager.makeRequest(internalListener) { request ->
              CallClientKt.nativeAddCustomAudioTrack(
                  nativePtr = getNativeClientPtr(),
                  optRequestId = request.id,
                  name = name.name,
                  audioSrcPtr = trackPtr)
            }
        }
    }

    /**
     * Always creates a new set of resources. They replace the old ones only if the native update
     * succeeds.
     */
    fun updateCustomAudioTrack(name: CustomTrackName, source: CustomAudioSource, listener: RequestListener) {
        runOnHandler {
            val trackId = UUID.randomUUID()

            Log.i(TAG, "Updating custom audio track $name with track ID ${trackId}")

            val track = CustomAudioTrackResources(trackId, source)
            val trackPtr = CallClientSharedContext.getCustomAudioTrackPtr(track.track)

            val internalListener = RequestListener { result: RequestResult ->
                handleUpdatedCustomAudioTrackResult(track, this, name, listener, result)
            }

            requestManager.makeRequest(internalListener) { request ->
                CallClientKt.nativeUpdateCustomAudioTrack(
                  nativePtr = getNativeClientPtr(),
                  optRequestId = request.id,
                  name = name.name,
                  audioSrcPtr = trackPtr)
            }
        }
    }

    /**
     * The stored track is removed and released whatever the result, even when the native removal
     * fails.
     */
    fun removeCustomAudioTrack(name: CustomTrackName, listener: RequestListener? = null) {
        runOnHandler {
            Log.i(TAG, "Removing custom audio track $name")

            val internalListener = RequestListener { result: RequestResult ->
                handleRemovedCustomAudioTrackResult(this, name, listener, result)
            }

            requestManager.makeRequest(internalListener) { request ->
                CallClientKt.nativeRemoveCustomAudioTrack(
                    nativePtr = getNativeClientPtr(),
                    optRequestId = request.id,
                    name = name.name)
            }
        }
    }

    /**
     * Same flow as addCustomAudioTrack. The new resources call internalInit on the custom source
     * before the native request is made.
     */
    fun addCustomVideoTrack(name: CustomTrackName, source: CustomVideoSource, listener: RequestListener) {
        runOnHandler {
            val trackId = UUID.randomUUID()

            Log.i(TAG, "Creating custom video track $name with track ID ${trackId}")

            // Construction starts the source's observer and hands it to the custom source, so
            // frames can arrive before the native side accepts the track.
            val track = CustomVideoTrackResources(trackId, source)
            val trackPtr = CallClientSharedContext.getCustomVideoTrackPtr(track.track)

            val internalListener = RequestListener { result: RequestResult ->
                handleCustomVideoTrackResult(track, this, name, listener, result)
            }

            requestManager.makeRequest(internalListener) { request ->
                CallClientKt.nativeAddCustomVideoTrack(
                  nativePtr = getNativeClientPtr(),
                  optRequestId = request.id,
                  name = name.name,
                  videoSrcPtr = trackPtr)
            }
        }
    }

    /**
     * Like the audio variant, the old video resources are released only after a successful update.
     */
    fun updateCustomVideoTrack(name: CustomTrackName, source: CustomVideoSource, listener: RequestListener) {
        runOnHandler {
            val trackId = UUID.randomUUID()

            Log.i(TAG, "Updating custom video track $name with track ID ${trackId}")

            val track = CustomVideoTrackResources(trackId, source)
            val trackPtr = CallClientSharedContext.getCustomVideoTrackPtr(track.track)

            val internalListener = RequestListener { result: RequestResult ->
                handleUpdatedCustomVideoTrackResult(track, this, name, listener, result)
            }

            requestManager.makeRequest(internalListener) { request ->
                CallClientKt.nativeUpdateCustomVideoTrack(
                  nativePtr = getNativeClientPtr(),
                  optRequestId = request.id,
                  name = name.name,
                  videoSrcPtr = trackPtr)
            }
        }
    }

    /**
     * As with audio removal, the stored entry is released on both success and error.
     */
    fun removeCustomVideoTrack(name: CustomTrackName, listener: RequestListener? = null) {
        runOnHandler {
            Log.i(TAG, "Removing custom video track $name")

            val internalListener = RequestListener { result: RequestResult ->
                handleRemovedCustomVideoTrackResult(this, name, listener, result)
            }

            requestManager.makeRequest(internalListener) { request ->
                CallClientKt.nativeRemoveCustomVideoTrack(
                    nativePtr = getNativeClientPtr(),
                    optRequestId = request.id,
                    name = name.name)
            }
        }
    }

    // Keeps the new track on success, otherwise releases it.
    private fun handleCustomAudioTrackResult(resources: CustomAudioTrackResources, client: CallClient, name: CustomTrackName, listener: RequestListener, result: RequestResult) {
        // On error the new resources are released here, so the caller's listener never sees a
        // half-registered track.
        if (result.isError) {
            resources.release()
        } else {
            client.audioTracks[name] = resources
        }
        listener.onRequestResult(result)
    }

    // On success the new track replaces (and releases) the previous one, otherwise the new one is released.
    private fun handleUpdatedCustomAudioTrackResult(resources: CustomAudioTrackResources, client: CallClient, name: CustomTrackName, listener: RequestListener, result: RequestResult) {
        if (result.isError) {
            resources.release()
        } else {
            // put returns the previous entry, if any, and that entry is released. A name that was
            // not stored before is simply added.
            client.audioTracks.put(name, resources)?.release()
        }
        listener.onRequestResult(result)
    }

    private fun handleRemovedCustomAudioTrackResult(client: CallClient, name: CustomTrackName, listener: RequestListener?, result: RequestResult) {
        // Removes and releases the stored track on success and on error alike. An unknown name
        // just forwards the result.
        client.audioTracks.remove(name)?.release()
        listener?.onRequestResult(result)
    }

    // Keeps the new track on success, otherwise releases it.
    private fun handleCustomVideoTrackResult(resources: CustomVideoTrackResources, client: CallClient, name: CustomTrackName, listener: RequestListener, result: RequestResult) {
        if (result.isError) {
            resources.release()
        } else {
            client.videoTracks[name] = resources
        }
        listener.onRequestResult(result)
    }

    // On success the new track replaces (and releases) the previous one, otherwise the new one is released.
    private fun handleUpdatedCustomVideoTrackResult(resources: CustomVideoTrackResources, client: CallClient, name: CustomTrackName, listener: RequestListener, result: RequestResult) {
        if (result.isError) {
            resources.release()
        } else {
            client.videoTracks.put(name, resources)?.release()
        }
        listener.onRequestResult(result)
    }

    private fun handleRemovedCustomVideoTrackResult(client: CallClient, name: CustomTrackName, listener: RequestListener?, result: RequestResult) {
        // Mirrors the audio removal handler: the entry is released regardless of the result.
        client.videoTracks.remove(name)?.release()
        listener?.onRequestResult(result)
    }

    // The CallClient code owns the audio source. An audio source is what connects the native
    // audio functionality to a webrtc audio track, so we have to create a new audio source for
    // every audio track.
    internal inner class CustomAudioTrackResources(trackId: UUID, val source: CustomAudioSource) {
        /**
         * release checks and clears audioSource while holding this lock, so only the first call
         * disposes anything.
         */
        val lock = Object()
        var audioSource: AudioSource? = null
        val track: AudioTrack

        init {
            val factory = CallClientSharedContext.getPeerConnectionFactory()!!

            // A 0 pointer means no native source was created. The constructor then throws before
            // any track exists.
            val audSrcPtr = CallClientSharedContext.createCustomAudioSource()
            if (audSrcPtr != 0L) {
                audioSource = AudioSource(audSrcPtr)
                track = factory.createAudioTrack(trackId.toString(), audioSource)

                // Frames from the custom source go to a consumer that holds this object and the
                // raw source pointer.
                source.attachFrameConsumer(CustomAudioTrackResourcesFrameConsumer(this, audSrcPtr))
            } else {
                throw Exception("Native audio src pointer was null")
            }
        }

        fun release() {
            synchronized(lock) {
                if (audioSource != null) {
                    // The frame consumer is detached before the track and source are disposed.
                    source.detachFrameConsumer()
                    track.dispose()
                    audioSource!!.dispose()
                    audioSource = null
                }
            }
        }
    }

    // Creates the webrtc video source and track that a custom video source feeds.
    private inner class CustomVideoTrackResources(trackId: UUID, val source: CustomVideoSource) {
        val track: VideoTrack
        init {
            val factory = CallClientSharedContext.getPeerConnectionFactory()!!
            // A plain source with both flags false, fed only by the custom source through its
            // observer.
            val videoSource = factory.createVideoSource(false, false)

            // The observer is marked as started before the custom source receives it.
            videoSource.capturerObserver.onCapturerStarted(true)

            source.internalInit(trackId, videoSource.capturerObserver)

            track = factory.createVideoTrack(trackId.toString(), videoSource)
        }

        /**
         * The custom source is released first, then the track is disposed.
         */
        fun release() {
            source.internalRelease()
            track.dispose()
        }
    }

    // Uses the software encoder for VP8, and the default factory otherwise.
    class DailyEncoderFactory : DefaultVideoEncoderFactory(EglUtils.eglBase.eglBaseContext, false, false) {
        val softwareEncoderFactory = SoftwareVideoEncoderFactory()

        override fun createEncoder(codecType: VideoCodecInfo?): VideoEncoder? {
            // For VP8 the software encoder is tried first; if it returns null, the default factory
            // is used. Any other codec, and a null codecType, goes to the default factory only.
            if (codecType?.name == "VP8") {
                softwareEncoderFactory.createEncoder(codecType)?.let { return it }
            }
            return super.createEncoder(codecType)
        }
    }

  /**
   * Each state event updates getterState under its lock and then notifies listeners, so a listener
   * that reads a getter already sees the new value. Events that carry no cached state only notify
   * listeners.
   */
  private val eventVisitor = object : DailyEventVisitor {

      override fun onParticipantJoined(participant: Participant): Unit = getterState.sync { onParticipantJoined(participant) }.also {
          invokeCallbackOnListeners(ParticipantJoinedNotifier(participant))
      }

      override fun onParticipantUpdated(participant: Participant): Unit = getterState.sync { onParticipantUpdated(participant) }.also {
          invokeCallbackOnListeners(ParticipantUpdatedNotifier(participant))
      }

      override fun onActiveSpeakerChanged(participant: Participant?): Unit = getterState.sync { onActiveSpeakerChanged(participant) }.also {
          invokeCallbackOnListeners(ActiveSpeakerChangedNotifier(participant))
      }

      override fun onAvailableDevicesUpdated(availableDevices: AvailableDevices): Unit = getterState.sync { onAvailableDevicesUpdated(availableDevices) }.also {
          invokeCallbackOnListeners(AvailableDevicesNotifier(availableDevices))
      }

      // An error carries no cached state, so only listeners are notified.
      override fun onError(message: String): Unit =
        invokeCallbackOnListeners(ErrorNotifier(message))

      override fun onCallStateUpdated(state: CallState, callConfiguration: CallConfiguration?) = getterState.sync {
          onCallStateUpdated(state, callConfiguration)
      }.also {
          invokeCallbackOnListeners(CallStateNotifier(state))
      }

      // Disposes the screen capturer once the screen video input gets disabled
      override fun onInputsUpdated(inputSettings: InputSettings): Unit = getterState.sync {
          // This comparison has to run before onInputsUpdated replaces inputs, because inputs
          // still holds the previous settings here. For example, if the previous screenVideo was
          // enabled and the new one is disabled, the screen capturer is disposed.
          run {
              if (inputs.screenVideo.isEnabled && !inputSettings.screenVideo.isEnabled) {
                  disposeScreenVideoSource()
              }
              onInputsUpdated(inputSettings)
          }
      }.also {
          invokeCallbackOnListeners(InputsUpdatedNotifier(inputSettings))
      }

      override fun onSubscriptionsUpdated(subscriptionSettings: Map<ParticipantId, SubscriptionSettings>): Unit = getterState.sync { onSubscriptionsUpdated(subscriptionSettings) }.also {
          invokeCallbackOnListeners(SubscriptionsNotifier(subscriptionSettings))
      }

    override fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>) {
        // The same unmodifiable view is given to the cache and to listeners, so neither can change
        // the map through it.
        val unmodifiableParticipantsAudioLevel = Collections.unmodifiableMap(participantsAudioLevel)

        getterState.sync {
            onRemoteParticipantsAudioLevel(unmodifiableParticipantsAudioLevel)
        }
        invokeCallbackOnListeners(RemoteAudioLevelsNotifier(unmodifiableParticipantsAudioLevel))
    }

      override fun onLocalAudioLevel(audioLevel: Float) {
          getterState.sync {
              onLocalAudioLevel(audioLevel)
          }
          invokeCallbackOnListeners(LocalAudioLevelNotifier(audioLevel))
      }

      override fun onSubscriptionProfilesUpdated(subscriptionProfileSettings: Map<SubscriptionProfile, MediaSubscriptionSettings>): Unit = getterState.sync { onSubscriptionProfilesUpdated(subscriptionProfileSettings) }.also {
          invokeCallbackOnListeners(SubscriptionProfilesNotifier(subscriptionProfileSettings))
      }

      override fun onPublishingUpdated(publishingSettings: PublishingSettings): Unit = getterState.sync { onPublishingUpdated(publishingSettings) }.also {
          invokeCallbackOnListeners(PublishingUpdatedNotifier(publishingSettings))
      }

      override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason): Unit = getterState.sync { onParticipantLeft(participant) }.also {
          invokeCallbackOnListeners(ParticipantLeftNotifier(participant, reason))
      }

      // Messages from "api" have no sender participant; any other sender is a participant UUID.
      override fun onAppMessage(msgData: JsonElement?, from: String): Unit {
        // The message is re-encoded as a string for listeners. A null element is encoded as null.
        val str = this@CallClient.json.encodeToString<JsonElement?>(msgData)

        if (from == "api") {
          invokeCallbackOnListeners(AppMessageRestApiNotifier(str))
        } else {
          // UUID.fromString throws IllegalArgumentException for a sender that is neither "api" nor
          // a valid UUID.
          val uuid = ParticipantId(UUID.fromString(from))
          invokeCallbackOnListeners(AppMessageNotifier(str, uuid))
        }
      }

      override fun onRequestCompleted(requestId: RequestId, requestError: RequestError?, requestSuccess: JsonElement?): Unit {
        // Posted rather than run inline, even though the visitor already runs on the handler, so
        // the result arrives in a later message.
        postToUserThread {
          requestManager.onCallbackReceived(requestId, RequestResultWithData(requestError, requestSuccess))
        }
      }

      override fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) {
          getterState.sync {
              onParticipantCountsUpdated(newParticipantCounts)
          }

          invokeCallbackOnListeners(ParticipantCountsNotifier(newParticipantCounts))
      }

      override fun onNetworkStatsUpdated(newNetworkStats: NetworkStats) {
          getterState.sync {
              onNetworkStatsUpdated(newNetworkStats)
          }

          invokeCallbackOnListeners(NetworkStatsNotifier(newNetworkStats))
      }

      override fun onRecordingStarted(status: RecordingStatus) {
          invokeCallbackOnListeners(RecordingStartedNotifier(status))
      }

      override fun onRecordingStopped(streamId: StreamId) {
          invokeCallbackOnListeners(RecordingStoppedNotifier(streamId))
      }

      override fun onRecordingError(streamId: StreamId, error: String) {
          invokeCallbackOnListeners(RecordingErrorNotifier(streamId, error))
      }

      override fun onLiveStreamStarted(status: LiveStreamStatus) {
          invokeCallbackOnListeners(LiveStreamStartedNotifier(status))
      }

      override fun onLiveStreamStopped(streamId: StreamId) {
          invokeCallbackOnListeners(LiveStreamStoppedNotifier(streamId))
      }

      override fun onLiveStreamError(streamId: StreamId, error: String) {
          invokeCallbackOnListeners(LiveStreamErrorNotifier(streamId, error))
      }

      override fun onLiveStreamWarning(streamId: StreamId, msg: String) {
          invokeCallbackOnListeners(LiveStreamWarningNotifier(streamId, msg))
      }

      override fun onTranscriptionStarted(status: TranscriptionStatus) {
          invokeCallbackOnListeners(TranscriptionStartedNotifier(status))
      }

      // Uses an inline lambda instead of a notifier object. Like the other events, it is dropped
      // after release.
      override fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean) {
          invokeCallbackOnListeners { it.onTranscriptionStopped(updatedBy, stoppedByError) }
      }

      override fun onTranscriptionMessage(message: TranscriptionMessageData) {
          invokeCallbackOnListeners(TranscriptionMessageNotifier(message))
      }

      override fun onTranscriptionError(message: String) {
          invokeCallbackOnListeners(TranscriptionErrorNotifier(message))
      }
  }

  /**
   * Runs inline when already on the handler's looper and posts otherwise. On the right thread the
   * request is issued and any exception reaches the caller before the method returns; from another
   * thread it is only queued.
   */
  private fun runOnHandler(r: Runnable) {
    if (handler.looper === Looper.myLooper()) r.run() else handler.post(r)
  }

  /**
   * Compares against the handler's looper, not the main looper, so "main" here means the handler
   * thread, whichever looper that is.
   */
  private fun ensureMainThread() = if (handler.looper !== Looper.myLooper()) throw InvalidThreadException() else Unit

  /**
   * The thread is checked first, then release. Using a released client from the wrong thread
   * therefore reports the thread error.
   */
  private fun getNativeClientPtr(): Long {
    ensureMainThread()
    return nativePtr ?: throw IllegalStateException("Method invoked on a CallClient that has already been released")
  }

  private fun updateSubscriptionsInternal(
      participantSettings: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>?,
      profileSettings: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>?,
      listener: RequestListener?) = runOnHandler {

      Log.d(TAG, "updateSubscriptions has been invoked ($participantSettings, $profileSettings)")

     // Either map may be null, and is then passed to the native side as null.
     val partJson: String? = participantSettings?.let {
      this@CallClient.json.encodeToString(subscriptionSettingsUpdatesByIdSerializer, it)
     }

     val profileJson: String? = profileSettings?.let {
      this@CallClient.json.encodeToString(subscriptionSettingsUpdatesByProfileSerializer, it)
     }

    requestManager.makeRequest(listener) { request ->
        CallClientKt.nativeUpdateSubscriptions(
            nativePtr = getNativeClientPtr(),
            optRequestId = request.id,
            participants = partJson,
            profiles = profileJson
        )
    }
  }

  /**
   * Namespace for beta APIs.
   * Cf. [CallClient.getBeta].
   */
  inner class Beta {

    /**
     * Outer client reference used by the beta helpers.
     */
    private val client = this@CallClient

      /**
       * Adds a custom video track that will be published by the local participant.
       */
      @Deprecated("This method is no longer in beta", ReplaceWith("CallClient.addCustomVideoTrack()"))
      fun addCustomVideoTrack(name: CustomTrackName, source: CustomVideoSource, listener: RequestListener) {
          // Delegates unchanged to the non-beta method.
          client.addCustomVideoTrack(name, source, listener)
      }

      /**
       * Adds a 640x480 custom video track rendered by a test thread, and publishes it once added.
       */
    internal fun addSampleCustomVideoTrack(name: CustomTrackName) {
      // 640x480 matches the rotation centre (320, 240) used by the render loop below.
      val source = CustomVideoSourceSurface(640, 480)

      client.addCustomVideoTrack(name, source) { result ->
        handleSampleTrackResult(name, client, source, result)
      }
    }

    /**
     * On success, starts a render thread and then asks for the track to be published. On error
     * nothing happens.
     */
    private fun handleSampleTrackResult(name: CustomTrackName, client: CallClient, source: CustomVideoSourceSurface, result: RequestResult) {
      val paint = Paint()

      if (!result.isError) {
        // Renders frames at 30 fps until the surface goes away
        thread(name = "Track ${name.name}") {
          val startTime = SystemClock.elapsedRealtimeNanos()
          // At 30 fps each frame gets about 33,333,333 ns.
          val nanosPerFrame = 1e9 / 30
          var renderedFrames = 0

          while (true) {
            // The loop ends as soon as the source returns no surface, and the thread then logs its
            // cleanup.
            val surface = source.getSurfaceOrNull() ?: break
            val tNanoSecs: Long = SystemClock.elapsedRealtimeNanos() - startTime
            val canvas = surface.lockHardwareCanvas()
            canvas.drawColor(Color.BLUE)
            canvas.save()
            // The angle is elapsed nanoseconds divided by 5e6, which is one degree every 5 ms and
            // a full turn every 1.8 s. For example, at 2.0 s the value is 400, and 400 mod 360 is
            // 40 degrees.
            canvas.rotate(((tNanoSecs / 5e6) % 360).toFloat(), 320.0f, 240.0f)
            paint.color = Color.RED
            canvas.drawRect(100f, 100f, 200f, 200f, paint)
            canvas.restore()
            paint.color = Color.WHITE
            paint.textSize = 24f
            canvas.drawText("Frame $renderedFrames", 200f, 300f, paint)

            val elapsed = "Elapsed: %.3f secs".format(tNanoSecs / 1e9)
            canvas.drawText(elapsed, 200f, 400f, paint)

            surface.unlockCanvasAndPost(canvas)

            renderedFrames += 1

            // Sleeps until the next frame's deadline, measured from the start time, so delays do
            // not build up. For example, after 3 frames the target is 100 ms; at 92 ms elapsed it
            // sleeps 8 ms, and when behind schedule it logs and skips sleeping.
            val expectedElapsedNanos = nanosPerFrame * renderedFrames
            val actualElapsedNanos = SystemClock.elapsedRealtimeNanos() - startTime

            if (expectedElapsedNanos < actualElapsedNanos) {
              Log.e(TAG, "Sample custom track ${name.name}: Can't render frames quickly enough!")
            } else {
              val sleepMs = ((expectedElapsedNanos - actualElapsedNanos) / 1e6).toLong()
              Thread.sleep(sleepMs)
            }
          }

          Log.i(TAG, "Cleaning up sample custom track")
        }

        // Publishing is requested right after the thread starts, with no listener.
        client.updatePublishing(
          PublishingSettingsUpdate(
            customVideo = mapOf(
              name to CustomVideoTrackPublishingSettingsUpdate(isPublishing = Enable())
            )
          )
        )
      }
    }
  }

  /**
   * Namespace for beta APIs.
   */
  fun getBeta(): Beta = beta

  /**
   * Created once per client. getBeta returns this same instance every time.
   */
  private val beta: Beta = Beta()

}
