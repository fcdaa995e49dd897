// Stand-in for the WebRTC engine: EGL contexts, drawers and renderers without GL. A renderer keeps
// the last frame it was given and reads it back as a Bitmap on its render thread.
package co.torvavel.webrtc

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

class EglBase private constructor() {
    interface Context

    val eglBaseContext: Context = object : Context {}

    companion object {
        /**
         * WebRTC's value is an EGL attribute list, but this one is empty. The stub's renderers
         * never read it.
         */
        @JvmField
        val CONFIG_PLAIN = intArrayOf()

        @JvmStatic
        fun create(): EglBase = EglBase()
    }
}

class GlRectDrawer

class VideoFrameDrawer

object RendererCommon {
    interface RendererEvents {
        fun onFirstFrameRendered()

        fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)
    }

    enum class ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}

open class EglRenderer(private val name: String, private val frameDrawer: VideoFrameDrawer = VideoFrameDrawer()) : VideoSink {
    fun interface FrameListener {
        fun onFrame(frame: Bitmap)
    }

    val handlerLock = Any()
    var renderHandler: Handler? = null
        private set
    private var events: RendererCommon.RendererEvents? = null
    @Volatile private var hasSurface = false
    private var lastFrame: VideoFrame? = null
    private var renderedWidth = 0
    private var renderedHeight = 0
    private var renderedRotation = 0
    private val frameListeners = ArrayList<FrameListener>()

    fun init(sharedContext: EglBase.Context?, configAttributes: IntArray, drawer: GlRectDrawer) =
        init(sharedContext, null, configAttributes, drawer)

    fun init(
        sharedContext: EglBase.Context?,
        rendererEvents: RendererCommon.RendererEvents?,
        configAttributes: IntArray,
        drawer: GlRectDrawer,
    ) {
        events = rendererEvents
        synchronized(handlerLock) {
            renderHandler = Handler(HandlerThread(name).apply { start() }.looper)
        }
    }

    fun createEglSurface(surface: Surface) {
        post { hasSurface = true }
    }

    /** Renders into an offscreen buffer of the frames' own size. */
    fun createOffscreenSurface() {
        hasSurface = true
    }

    /**
     * WebRTC hands the listener the next rendered frame, scaled by scale. This stub ignores scale
     * and renders the last kept frame to the listener at once, if there is one.
     */
    fun addFrameListener(listener: FrameListener, scale: Float) {
        post {
            frameListeners.add(listener)
            lastFrame?.let { renderFrame(it) }
        }
    }

    override fun onFrame(frame: VideoFrame) {
        frame.retain()
        if (!post {
                lastFrame?.release()
                lastFrame = frame
                renderFrame(frame)
            }) frame.release()
    }

    fun clearImage() {
        post {
            lastFrame?.release()
            lastFrame = null
        }
    }

    /**
     * WebRTC's release waits for the render thread to finish its cleanup. This one posts the
     * cleanup and returns at once.
     */
    open fun release() {
        synchronized(handlerLock) {
            val handler = renderHandler ?: return
            renderHandler = null
            handler.post {
                lastFrame?.release()
                lastFrame = null
                handler.looper.quitSafely()
            }
        }
    }

    private fun post(action: () -> Unit): Boolean = synchronized(handlerLock) { renderHandler?.post(action) ?: false }

    private fun renderFrame(frame: VideoFrame) {
        if (!hasSurface) return
        if (renderedWidth == 0) events?.onFirstFrameRendered()
        if (frame.buffer.width != renderedWidth || frame.buffer.height != renderedHeight || frame.rotation != renderedRotation) {
            renderedWidth = frame.buffer.width
            renderedHeight = frame.buffer.height
            renderedRotation = frame.rotation
            events?.onFrameResolutionChanged(renderedWidth, renderedHeight, renderedRotation)
        }
        if (frameListeners.isNotEmpty()) {
            val bitmap = toBitmap(frame)
            val listeners = ArrayList(frameListeners)
            frameListeners.clear()
            listeners.forEach { it.onFrame(bitmap) }
        }
    }

    private fun toBitmap(frame: VideoFrame): Bitmap {
        val i420 = frame.buffer.toI420()
        try {
            val width = i420.width
            val height = i420.height
            val pixels = IntArray(width * height)
            for (row in 0 until height) {
                for (col in 0 until width) {
                    val y = (i420.dataY.get(row * i420.strideY + col).toInt() and 0xff) - 16
                    val u = (i420.dataU.get(row / 2 * i420.strideU + col / 2).toInt() and 0xff) - 128
                    val v = (i420.dataV.get(row / 2 * i420.strideV + col / 2).toInt() and 0xff) - 128
                    fun clamp(x: Double) = Math.round(x).toInt().coerceIn(0, 255)
                    val r = clamp(1.164 * y + 1.596 * v)
                    val g = clamp(1.164 * y - 0.392 * u - 0.813 * v)
                    val b = clamp(1.164 * y + 2.017 * u)
                    pixels[row * width + col] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } finally {
            i420.release()
        }
    }
}

class SurfaceEglRenderer(name: String) : EglRenderer(name)

open class SurfaceViewRenderer(context: android.content.Context) : android.view.SurfaceView(context), VideoSink {
    private val eglRenderer = EglRenderer("SurfaceViewRenderer")

    fun init(
        sharedContext: EglBase.Context?,
        rendererEvents: RendererCommon.RendererEvents?,
        configAttributes: IntArray,
        drawer: GlRectDrawer,
    ) {
        eglRenderer.init(sharedContext, rendererEvents, configAttributes, drawer)
        eglRenderer.createOffscreenSurface()
    }

    /**
     * This is a no-op here, unlike WebRTC, where it changes how the view lays out the video. The
     * stub renders offscreen.
     */
    fun setScalingType(scalingType: RendererCommon.ScalingType) {}

    fun clearImage() = eglRenderer.clearImage()

    fun release() = eglRenderer.release()

    override fun onFrame(frame: VideoFrame) = eglRenderer.onFrame(frame)
}
