package co.torvavel.capture

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log

import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.util.EglUtils
import co.torvavel.util.NativeTrackManager
import co.torvavel.webrtc.EglBase
import co.torvavel.webrtc.GlRectDrawer
import co.torvavel.webrtc.VideoFrameDrawer
import co.torvavel.webrtc.VideoTrack

/**
 * Renders a track's frames offscreen so single frames can be taken as Bitmaps. Each result is
 * delivered on handler, which defaults to the main looper.
 */
class VideoTrackCapturerToBitmap(
    appContext: Context,
    private val handler: Handler = Handler(Looper.getMainLooper()),
) : MediaTrackSink {
    private var renderer: InternalEglRenderer? = null

    private val trackManager = NativeTrackManager(
        appContext = appContext.applicationContext,
        listener = object : NativeTrackManager.Listener {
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
        trackManager.releaseNativeTrack()
        Log.i(TAG, "Destroying renderer")
        renderer?.release()
        // After this, isRendererActive reports false.
        renderer = null
    }

    /**
     * Captures a frame from the current track and calls [callback] with the
     * resulting [Bitmap].
     */
    fun captureFrame(callback: Callback) {
        // Must not be called after release(), because renderer is null then and this throws.
        renderer!!.captureBitmap { postImageCaptured(callback, it) }
    }

    private fun createRenderer() {
        Log.i(TAG, "Creating renderer")

        // The field is set before init so that the track listener already sees an active renderer.
        val renderer = InternalEglRenderer(VideoFrameDrawer()).also {
            this.renderer = it
        }

        renderer.init(
            EglUtils.eglBase.eglBaseContext,
            EglBase.CONFIG_PLAIN,
            GlRectDrawer(),
        )

        val startTask = renderer.startTask
        // renderHandler is read under handlerLock, and the start task is skipped if it is null.
        synchronized(renderer.handlerLock) {
            renderer.renderHandler?.post(startTask)
        }
    }

    /**
     * The callback runs on handler's thread, not on the thread that produced the bitmap.
     */
    private fun postImageCaptured(callback: Callback, image: Bitmap) {
        handler.post {
            notifyImageCaptured(callback, image)
        }
    }

    /**
     * Used to receive the video frame when using [VideoTrackCapturerToBitmap].
     */
    interface Callback {
        /**
         * Invoked on the handler's thread when a video frame is ready.
         *
         * @param image image representing the last frame's image.
         */
        fun onImageCaptured(image: Bitmap)
    }

    private companion object {
        private const val TAG = "CapturerToBitmap"

        private fun notifyImageCaptured(callback: Callback, image: Bitmap) {
            callback.onImageCaptured(image)
        }
    }
}
