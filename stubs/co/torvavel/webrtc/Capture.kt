// Stand-in for the WebRTC engine: capture. The camera and screen capturers and the texture helper
// deliver plain generated frames of the asked size on the helper's thread.
package co.torvavel.webrtc

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock

class SurfaceTextureHelper private constructor(name: String) {
    val handler = Handler(HandlerThread(name).apply { start() }.looper)
    val surfaceTexture = SurfaceTexture(0)
    @Volatile private var width = 0
    @Volatile private var height = 0
    @Volatile private var sink: VideoSink? = null
    /**
     * WebRTC's helper passes on only frames that the SurfaceTexture receives. This stub posts a
     * generated mid-grey frame every 100 ms while listening, whether or not anything draws to the
     * surface.
     */
    private val frameTask = object : Runnable {
        override fun run() {
            forceFrame()
            handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    fun setTextureSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        surfaceTexture.setDefaultBufferSize(width, height)
    }

    /** From now on the surface's content reaches [sink] as frames of the texture's size. */
    fun startListening(sink: VideoSink) {
        this.sink = sink
        handler.postDelayed(frameTask, FRAME_INTERVAL_MS)
    }

    fun stopListening() {
        sink = null
        handler.removeCallbacks(frameTask)
    }

    /** Delivers the current content again, at once. */
    fun forceFrame() {
        val target = sink ?: return
        if (width <= 0 || height <= 0) return
        val frame = VideoFrame(JavaI420Buffer.allocate(width, height, 128.toByte(), 128.toByte(), 128.toByte()), 0, SystemClock.elapsedRealtimeNanos())
        target.onFrame(frame)
        frame.release()
    }

    fun dispose() {
        stopListening()
        handler.post {
            surfaceTexture.release()
            handler.looper.quitSafely()
        }
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 100L

        /**
         * Unlike WebRTC, whose create sets up its own EGL context on the named thread and can
         * return null, this stub ignores sharedContext and always returns a helper.
         */
        @JvmStatic
        fun create(threadName: String, sharedContext: EglBase.Context?): SurfaceTextureHelper = SurfaceTextureHelper(threadName)
    }
}

interface CameraEnumerator {
    val deviceNames: Array<String>

    fun isFrontFacing(deviceName: String): Boolean

    fun isBackFacing(deviceName: String): Boolean

    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer
}

/** Lists the cameras that Android's CameraManager reports, with their facing. */
class Camera2Enumerator(context: Context?) : CameraEnumerator {
    private val cameraManager = context!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    override val deviceNames: Array<String>
        get() = cameraManager.cameraIdList

    override fun isFrontFacing(deviceName: String) = facing(deviceName) == CameraCharacteristics.LENS_FACING_FRONT

    override fun isBackFacing(deviceName: String) = facing(deviceName) == CameraCharacteristics.LENS_FACING_BACK

    /**
     * WebRTC returns a capturer that opens the real camera. Here both enumerators return a
     * capturer of generated frames.
     */
    override fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer =
        GeneratedCameraCapturer(deviceName, eventsHandler)

    private fun facing(deviceName: String) =
        cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING)

    companion object {
        // WebRTC checks that the cameras support Camera2 above the legacy level. This stub answers
        // true for any non-null context.
        @JvmStatic
        fun isSupported(context: Context?): Boolean = context != null
    }
}

/** Lists the cameras of the old android.hardware.Camera API. */
class Camera1Enumerator : CameraEnumerator {
    @Suppress("DEPRECATION")
    override val deviceNames: Array<String>
        get() = Array(android.hardware.Camera.getNumberOfCameras()) { it.toString() }

    override fun isFrontFacing(deviceName: String) = facing(deviceName) == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT

    override fun isBackFacing(deviceName: String) = facing(deviceName) == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK

    override fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer =
        GeneratedCameraCapturer(deviceName, eventsHandler)

    @Suppress("DEPRECATION")
    private fun facing(deviceName: String) =
        android.hardware.Camera.CameraInfo().also { android.hardware.Camera.getCameraInfo(deviceName.toInt(), it) }.facing
}

interface CameraVideoCapturer {
    interface CameraEventsHandler {
        fun onCameraError(errorDescription: String?)

        fun onCameraDisconnected()

        fun onCameraFreezed(errorDescription: String?)

        fun onCameraOpening(cameraName: String?)

        fun onFirstFrameAvailable()

        fun onCameraClosed()
    }

    fun initialize(surfaceTextureHelper: SurfaceTextureHelper, context: Context, capturerObserver: CapturerObserver)

    fun startCapture(width: Int, height: Int, framerate: Int)

    fun changeCaptureFormat(width: Int, height: Int, framerate: Int)

    fun stopCapture()

    fun dispose()

    fun setTorch(enabled: Boolean)

    fun setZoom(zoomRatio: Float?)
}

/**
 * A camera that films a plain picture: grey, or white while its torch is on. It captures in the
 * supported format closest to the one asked for.
 */
class GeneratedCameraCapturer internal constructor(
    val deviceName: String,
    private val eventsHandler: CameraVideoCapturer.CameraEventsHandler?,
) : CameraVideoCapturer {
    @Volatile var torch = false
        private set
    @Volatile var zoom: Float? = null
        private set
    @Volatile var width = 0
        private set
    @Volatile var height = 0
        private set
    private var helper: SurfaceTextureHelper? = null
    private var observer: CapturerObserver? = null
    @Volatile private var capturing = false
    private var frameIntervalMs = 33L
    private val frameTask = object : Runnable {
        override fun run() {
            if (!capturing) return
            val luma = (if (torch) 235 else 128).toByte()
            val frame = VideoFrame(JavaI420Buffer.allocate(width, height, luma, 128.toByte(), 128.toByte()), 0, SystemClock.elapsedRealtimeNanos())
            observer?.onFrameCaptured(frame)
            frame.release()
            helper?.handler?.postDelayed(this, frameIntervalMs)
        }
    }

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper, context: Context, capturerObserver: CapturerObserver) {
        helper = surfaceTextureHelper
        observer = capturerObserver
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        val format = FORMATS.minByOrNull { Math.abs(it.first.toLong() - width) + Math.abs(it.second.toLong() - height) }!!
        this.width = format.first
        this.height = format.second
        frameIntervalMs = 1000L / framerate.coerceIn(1, 30)
        eventsHandler?.onCameraOpening(deviceName)
        capturing = true
        observer?.onCapturerStarted(true)
        helper!!.handler.post(frameTask)
        eventsHandler?.onFirstFrameAvailable()
    }

    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {
        stopCapture()
        startCapture(width, height, framerate)
    }

    override fun stopCapture() {
        if (!capturing) return
        capturing = false
        helper?.handler?.removeCallbacks(frameTask)
        observer?.onCapturerStopped()
        eventsHandler?.onCameraClosed()
    }

    override fun dispose() {
        stopCapture()
        observer = null
    }

    override fun setTorch(enabled: Boolean) {
        torch = enabled
    }

    override fun setZoom(zoomRatio: Float?) {
        zoom = zoomRatio
    }

    private companion object {
        val FORMATS = listOf(320 to 240, 640 to 480, 1280 to 720, 1920 to 1080)
    }
}

/**
 * Captures the screen as frames of the asked size. Stopping the capture ends the media
 * projection, which calls the projection callback's onStop.
 */
open class ScreenCapturerAndroid(
    private val mediaProjectionPermissionResultData: Intent,
    private val mediaProjectionCallback: MediaProjection.Callback,
) : VideoSink {
    private var virtualDisplay: VirtualDisplay? = null
    private var helper: SurfaceTextureHelper? = null
    private var observer: CapturerObserver? = null
    private var projecting = false

    @Volatile var numCapturedFrames = 0L
        private set

    fun initialize(surfaceTextureHelper: SurfaceTextureHelper, applicationContext: Context, capturerObserver: CapturerObserver) {
        helper = surfaceTextureHelper
        observer = capturerObserver
    }

    @Synchronized
    fun startCapture(width: Int, height: Int, ignoredFramerate: Int) {
        // The real capturer gets a MediaProjection from the permission data and draws the screen
        // through a virtual display. This stub ignores that data and the frame rate, and forwards
        // the helper's generated frames.
        projecting = true
        helper!!.setTextureSize(width, height)
        observer?.onCapturerStarted(true)
        helper!!.startListening(this)
    }

    @Synchronized
    fun stopCapture() {
        if (!projecting) return
        projecting = false
        helper?.stopListening()
        observer?.onCapturerStopped()
        // In WebRTC, onStop comes from stopping the MediaProjection. Here the callback is called
        // directly, on the caller's thread.
        mediaProjectionCallback.onStop()
    }

    @Synchronized
    fun dispose() {
        observer = null
    }

    override fun onFrame(frame: VideoFrame) {
        numCapturedFrames++
        observer?.onFrameCaptured(frame)
    }
}

class VideoCodecInfo(val name: String)

interface VideoEncoder

interface VideoEncoderFactory {
    fun createEncoder(codecType: VideoCodecInfo?): VideoEncoder?
}

interface VideoDecoderFactory

/** No codecs: an encoder only names the codec it was made for. */
class CodecStandIn(val codecName: String) : VideoEncoder

open class DefaultVideoEncoderFactory(
    sharedContext: EglBase.Context?,
    enableIntelVp8Encoder: Boolean,
    enableH264HighProfile: Boolean,
) : VideoEncoderFactory {
    /**
     * The real factory returns null for codecs it cannot encode. This stub returns an encoder for
     * any non-null codec info.
     */
    override fun createEncoder(codecType: VideoCodecInfo?): VideoEncoder? = codecType?.let { CodecStandIn(it.name) }
}

class SoftwareVideoEncoderFactory : VideoEncoderFactory {
    override fun createEncoder(codecType: VideoCodecInfo?): VideoEncoder? = codecType?.let { CodecStandIn(it.name) }
}

class DefaultVideoDecoderFactory(sharedContext: EglBase.Context?) : VideoDecoderFactory
