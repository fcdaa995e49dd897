package co.torvavel

import android.content.Context
import android.util.Log
import android.widget.RelativeLayout
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class VideoView(context: Context, private val renderer: SurfaceViewRenderer) : RelativeLayout(context) {

    constructor(viewContext: Context) : this(viewContext, SurfaceViewRenderer(viewContext))

    init {
        // Every view initializes its renderer on the one eglBase context held in the companion, so
        // all renderers share it.
        renderer.init(eglContext, null, EglBase.CONFIG_PLAIN, GlRectDrawer())
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)

        // Places this surface above other media surfaces but under the window; bringVideoToFront
        // later raises it fully on top.
        renderer.setZOrderMediaOverlay(true)
        renderer.setZOrderOnTop(false)

        addView(renderer)
    }

    private var videoTrack: VideoTrack? = null

    var track: MediaStreamTrack? = null
        set(value) {
            // Detach from the previous track first, so the renderer never receives frames from two
            // tracks.
            videoTrack?.removeSink(renderer)
            field = value

            // Null clears the track and adds no sink.
            videoTrack = value?.let { track ->
                val nativeTrack = track.nativeTrack
                Log.w("VideoView", "setting track to ${field?.nativeTrack}")
                VideoTrack(nativeTrack)
            }

            videoTrack?.addSink(renderer)
        }

    fun bringVideoToFront() {
        renderer.setZOrderOnTop(true)
    }

    companion object {
        internal val eglBase: EglBase = EglBase.create(null, EglBase.CONFIG_PLAIN)
    }

    internal val eglContext: EglBase.Context
        get() = eglBase.eglBaseContext
}
