package co.torvavel

import android.content.Context
import android.widget.RelativeLayout
import co.torvavel.beta.VideoTrackStatsListener
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.util.EglUtils
import co.torvavel.util.NativeTrackManager
import co.torvavel.util.StatsSurfaceViewRenderer
import co.torvavel.webrtc.EglBase
import co.torvavel.webrtc.GlRectDrawer
import co.torvavel.webrtc.RendererCommon
import co.torvavel.webrtc.VideoTrack

class VideoView internal constructor(context: Context, private val renderer: StatsSurfaceViewRenderer) : RelativeLayout(context), MediaTrackSink {

    constructor(viewContext: Context) : this(viewContext, StatsSurfaceViewRenderer(viewContext))

    init {
        // Every view initializes its renderer on the one shared EGL context, so all renderers
        // share it.
        renderer.init(EglUtils.eglBase.eglBaseContext, null, EglBase.CONFIG_PLAIN, GlRectDrawer())
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)

        // Places this surface above other media surfaces but under the window; bringVideoToFront
        // later raises it fully on top.
        renderer.setZOrderMediaOverlay(true)
        renderer.setZOrderOnTop(false)

        addView(renderer)
    }

    private val trackManager = NativeTrackManager(
        appContext = context.applicationContext,
        listener = object : NativeTrackManager.Listener {
            override fun isRendererActive() = true

            override fun onTrackAcquired(track: VideoTrack) {
                track.addSink(renderer)
            }

            // Detach from the previous track first, so the renderer never receives frames from two
            // tracks.
            override fun onTrackReleaseImminent(track: VideoTrack) {
                track.removeSink(renderer)
                renderer.clearImage()
            }
        },
    )

    /**
     * The participant's track to show. Null clears the track and adds no sink.
     */
    override var track: MediaStreamTrack?
        get() = trackManager.track
        set(value) {
            trackManager.track = value
        }

    fun bringVideoToFront() {
        renderer.setZOrderOnTop(true)
    }

    /**
     * Beta: [listener] hears of each frame shown and of the periodic stats of the track.
     */
    fun addVideoTrackStatsListener(listener: VideoTrackStatsListener) = renderer.addVideoTrackStatsListener(listener)

    fun removeVideoTrackStatsListener(listener: VideoTrackStatsListener) = renderer.removeVideoTrackStatsListener(listener)
}
