/*
 * Screen capturer that rewrites the timestamp of any frame repeating the previous frame's
 * timestamp before it reaches the base class, so downstream never sees two frames with the same
 * time. It remembers the last distinct timestamp and the elapsed real time at which it arrived.
 */
package co.torvavel.internal.screen

import android.content.Intent
import android.media.projection.MediaProjection
import android.os.SystemClock
import android.util.Log
import co.torvavel.webrtc.ScreenCapturerAndroid
import co.torvavel.webrtc.VideoFrame

class DailyScreenCapturerAndroid : ScreenCapturerAndroid {

    private val logTag = "DailyScreenCapturerAndroid"

    /**
     * `Long.MIN_VALUE` acts as a sentinel, so the first frame is never treated as a repeat.
     */
    private var lastTimestampNs = Long.MIN_VALUE
    private var lastElapsedNs = 0L

    constructor(
        mediaProjectionPermissionResultData: Intent,
        mediaProjectionCallback: MediaProjection.Callback
    ) : super(mediaProjectionPermissionResultData, mediaProjectionCallback)

    override fun onFrame(originalFrame: VideoFrame) {
        val originalTimestampNs = originalFrame.timestampNs
        val elapsedRealtimeNs = SystemClock.elapsedRealtimeNanos()

        val newFrame = if (originalTimestampNs == lastTimestampNs) {
            // A repeated frame keeps the previous timestamp, so give it one
            // advanced by the real time elapsed since that frame.
            val adjustedTimestamp = lastTimestampNs + (elapsedRealtimeNs - lastElapsedNs)
            // Repeats leave the stored state unchanged, so each repeat is timed from the last
            // distinct frame. Example: last 1,000,000 ns seen at elapsed 5,000,000 ns, then a
            // repeat at elapsed 5,033,000 ns gets 1,033,000 ns.
            VideoFrame(originalFrame.buffer, originalFrame.rotation, adjustedTimestamp).also {
                Log.i(
                    logTag,
                    "Creating a new frame based on the last one, just changing the timestamp."
                )
            }
        } else {
            // Only a frame with a new timestamp updates the reference pair.
            lastTimestampNs = originalTimestampNs
            lastElapsedNs = elapsedRealtimeNs
            originalFrame
        }

        super.onFrame(newFrame)
    }
}
