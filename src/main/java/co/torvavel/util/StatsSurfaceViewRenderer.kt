package co.torvavel.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock

import co.torvavel.beta.VideoFrameDetails
import co.torvavel.beta.VideoTrackPeriodicStats
import co.torvavel.beta.VideoTrackStatsListener
import co.torvavel.webrtc.SurfaceViewRenderer
import co.torvavel.webrtc.VideoFrame

/**
 * SurfaceViewRenderer provides a callback to be notified of the current
 * frame rate and the dimensions of the displayed content.
 */
@SuppressLint("ViewConstructor")
internal class StatsSurfaceViewRenderer(context: Context) : SurfaceViewRenderer(context) {
    private var lastSampleTimeNs: Long? = null
    private var framesSinceSample = 0
    /**
     * The list is only read or changed inside postOrRun blocks, which deliver on the main thread.
     */
    private val listeners = ArrayList<VideoTrackStatsListener>()

    /**
     * Add a new listener. May be called from any thread; listeners are notified on the main thread.
     */
    fun addVideoTrackStatsListener(listener: VideoTrackStatsListener) {
        MainThreadUtil.postOrRun {
            listeners.add(listener)
        }
    }

    /**
     * Remove the specified listener.
     */
    fun removeVideoTrackStatsListener(listener: VideoTrackStatsListener) {
        MainThreadUtil.postOrRun {
            listeners.remove(listener)
        }
    }

    override fun onFrame(frame: VideoFrame) {
        super.onFrame(frame)

        // Convenient to just use the VideoFrame details here.
        val frameDetails = VideoFrameDetails(frame.rotatedWidth, frame.rotatedHeight, frame.timestampNs)

        val nowNs = SystemClock.elapsedRealtimeNanos()
        // The first frame opens the first sample window.
        if (lastSampleTimeNs == null) {
            lastSampleTimeNs = nowNs
        }

        // Calculate the frame rate every 5 seconds
        val elapsedNs = nowNs - lastSampleTimeNs!!
        val stats: VideoTrackPeriodicStats? =
            if (elapsedNs > 5_000_000_000) {
                // For example, 156 frames over 5.2 s gives 30.0 fps. A window only closes when a
                // frame arrives, so no stats are emitted while frames stop.
                val frameRate: Double = framesSinceSample / (elapsedNs.toDouble() / (1000 * 1000 * 1000))
                lastSampleTimeNs = nowNs
                framesSinceSample = 0
                VideoTrackPeriodicStats(
                    framesPerSecondAverage = frameRate.toFloat(),
                    currentWidth = frame.rotatedWidth,
                    currentHeight = frame.rotatedHeight,
                )
            } else {
                null
            }

        // The count goes up after the check, so the frame that closes a window is counted in the
        // next one.
        framesSinceSample++

        MainThreadUtil.postOrRun {
            // Frame details go out on every frame; stats only once per sample period.
            for (listener in listeners) {
                listener.onVideoTrackFrameDecoded(frameDetails)
                if (stats != null) {
                    listener.onVideoTrackPeriodicStats(stats)
                }
            }
        }
    }
}
