package co.torvavel.capture

import android.content.Context
import android.util.Log
import android.view.Surface

import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.util.EglUtils
import co.torvavel.util.NativeTrackManager
import co.torvavel.webrtc.EglBase
import co.torvavel.webrtc.GlRectDrawer
import co.torvavel.webrtc.RendererCommon
import co.torvavel.webrtc.SurfaceEglRenderer
import co.torvavel.webrtc.VideoTrack

/**
 * Capture [MediaStreamTrack]s to a [Surface] as video frames.
 *
 * @param appContext An Android Context. The passed-in value is immediately
 * converted to [Context.getApplicationContext].
 *
 * @property surface The Surface that the video frames are rendered to.

 * @property listener is notified when the video frame resolution changes. May be null.
 */
class VideoTrackCapturerToSurface(
    appContext: Context,
    private val surface: Surface,
    private val listener: Listener?
) : MediaTrackSink {
    private var renderer: SurfaceEglRenderer? = null

    /**
     * Resolution changes are forwarded to listener. When listener is null, they are only logged.
     */
    private val rendererEvents = object : RendererCommon.RendererEvents {
        override fun onFirstFrameRendered() {
            Log.i(TAG, "First frame rendered")
        }

        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
            Log.i(TAG, "onFrameResolutionChanged($videoWidth, $videoHeight, $rotation)")
            // Swap width and height when the frame is rotated by 90 or 270 degrees.
            // Dimensions are reported as displayed. For example, a 640x480 frame rotated by 90 is
            // reported as width 480 and height 640. Other rotation values pass through unchanged.
            if (rotation == 90 || rotation == 270) {
                listener?.onResolutionChanged(videoHeight, videoWidth)
            } else {
                listener?.onResolutionChanged(videoWidth, videoHeight)
            }
        }
    }

    private val trackManager = NativeTrackManager(
        appContext = appContext.applicationContext,
        listener = object : NativeTrackManager.Listener {
            // Reports false once release() has cleared the renderer.
            override fun isRendererActive() = renderer != null

            override fun onTrackAcquired(track: VideoTrack) {
                renderer?.let {
                    track.addSink(it)
                }
            }

            override fun onTrackReleaseImminent(track: VideoTrack) {
                renderer?.let {
                    track.removeSink(it)
                }
            }
        },
    )

    init {
        createRenderer()
    }

    /**
     * The [co.torvavel.model.MediaStreamTrack] to be rendered.
     *
     * May be null.
     */
    override var track: MediaStreamTrack?
        get() = trackManager.track
        set(value) {
            trackManager.track = value
        }

    /** Dispose of this object, cleaning up any native resources it uses. */
    fun release() {
        // The track is released while renderer is still set, so onTrackReleaseImminent can remove
        // the renderer as a sink before the renderer is released.
        trackManager.releaseNativeTrack()

        Log.i(TAG, "Destroying renderer")
        renderer?.run {
            release()
        }
        renderer = null
    }

    private fun createRenderer() {
        Log.i(TAG, "Creating renderer")

        // The field is set before init so that track callbacks attach the renderer as a sink.
        val renderer = SurfaceEglRenderer("MediaTrackCapturer").also {
            this.renderer = it
        }

        renderer.init(
            EglUtils.eglBase.eglBaseContext,
            rendererEvents,
            EglBase.CONFIG_PLAIN,
            GlRectDrawer()
        )
        // Frames are drawn onto the caller's surface through this EGL surface. The surface must
        // stay valid while the renderer is active.
        renderer.createEglSurface(surface)
    }

    /** Used to observe the frame resolution changes. */
    interface Listener {
        /**
         * Called when the resolution of the video stream being rendered to a [Surface] changes.
         *
         * @param width the new width of the video stream.
         *
         * @param height the new height of the video stream.
         */
        fun onResolutionChanged(width: Int, height: Int)
    }

    private companion object {
        private const val TAG = "CapturerToSurface"
    }
}
