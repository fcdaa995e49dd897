/*
 * Maps a MediaStreamTrack id to a retained native video track pointer while the listener reports
 * an active renderer. Setting track first releases any held native track, then acquires one for
 * the new id only if the renderer is active. The listener hears of each acquisition, and of each
 * coming release before the pointer is handed back.
 */
package co.torvavel.util

import android.content.Context
import android.util.Log
import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.webrtc.VideoTrack

internal class NativeTrackManager(private val appContext: Context, private val listener: Listener) :
    MediaTrackSink,
    CallClientSharedContext.Client {

    private var nativeTrack: NativeTrack? = null

    override var track: MediaStreamTrack? = null
        set(value) {
            // Ids are compared rather than objects, so assigning a track with the same id, or null
            // over null, keeps the current native track.
            if (field?.id == value?.id) {
                return
            }

            Log.i(TAG, "Setting video track to ${value?.id}")
            releaseNativeTrack()
            field = value
            if (listener.isRendererActive()) {
                acquireNativeTrack()
            }
        }

    internal fun releaseNativeTrack() {
        nativeTrack?.let { trackPointer ->
            Log.i(TAG, "Releasing native track ${trackPointer.ptr.toULong()}")
            listener.onTrackReleaseImminent(trackPointer.webrtcTrack)
            CallClientSharedContext.releaseTrackPointer(trackPointer.ptr)
        }
        nativeTrack = null

        CallClientSharedContext.releaseCallClientSharedContext(this)
    }

    private fun acquireNativeTrack() {
        // A second acquire without a release throws, which is why the setter releases first.
        nativeTrack?.let { throw RuntimeException("Native track already exists") }

        track?.let { track ->
            Log.i(TAG, "Acquiring native track for ${track.id}")
            CallClientSharedContext.initCallClientSharedContext(this, appContext, false)
            // When no pointer is returned, nativeTrack stays null and the listener is not called.
            CallClientSharedContext.getRetainedTrackPointer(track.id)?.let { ptr ->
                Log.i(TAG, "Acquired native track ${track.id} (ptr ${ptr.toULong()})")
                val webrtcTrack = VideoTrack(ptr)
                listener.onTrackAcquired(webrtcTrack)
                nativeTrack = NativeTrack(ptr, webrtcTrack)
            }
        }
    }

    companion object {

        private const val TAG = "NativeTrackManager"
    }

    data class NativeTrack(val ptr: Long, val webrtcTrack: VideoTrack)

    interface Listener {

        fun isRendererActive(): Boolean

        fun onTrackAcquired(track: VideoTrack)

        fun onTrackReleaseImminent(track: VideoTrack)
    }
}
