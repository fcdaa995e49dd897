// Stand-in for the WebRTC engine (package co.torvavel.webrtc): a plain in-memory media pipeline
// with the classes and members that the SDK calls. No GL, no codecs, no network.
package co.torvavel.webrtc

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The engine's native heap: objects reached through Long handles, so wrappers made from one
 * handle share one object.
 */
internal object NativeObjects {
    private val nextHandle = AtomicLong(1)
    private val objects = ConcurrentHashMap<Long, Any>()

    fun add(obj: Any): Long = nextHandle.getAndIncrement().also { objects[it] = obj }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(handle: Long): T = objects[handle] as? T ?: throw IllegalStateException("No native object $handle")

    fun remove(handle: Long) {
        objects.remove(handle)
    }
}

/** The frames given to a video source reach the sinks of every track made from it. */
internal class NativeVideoSource(val isScreencast: Boolean) {
    val tracks = java.util.concurrent.CopyOnWriteArrayList<NativeVideoTrack>()
    @Volatile var capturing = false
    @Volatile var disposed = false
    val framesSent = AtomicLong()
    val bytesSent = AtomicLong()

    val observer = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {
            capturing = success
        }

        override fun onCapturerStopped() {
            capturing = false
        }

        override fun onFrameCaptured(frame: VideoFrame) {
            if (disposed) return
            framesSent.incrementAndGet()
            bytesSent.addAndGet(frame.buffer.width * frame.buffer.height * 3L / 2)
            tracks.forEach { it.deliver(frame) }
        }
    }
}

internal class NativeVideoTrack(val id: String, val source: NativeVideoSource?) {
    val sinks = java.util.concurrent.CopyOnWriteArrayList<VideoSink>()

    fun deliver(frame: VideoFrame) = sinks.forEach { it.onFrame(frame) }
}

/** Keeps the 16-bit samples written to it, newest last, for the audio levels. */
internal class NativeAudioSource {
    @Volatile var lastSamples: ShortArray = ShortArray(0)
    val samplesWritten = AtomicLong()
}

internal class NativeAudioTrack(val id: String, val source: NativeAudioSource)

internal class NativeMediaStream {
    val videoTracks = java.util.concurrent.CopyOnWriteArrayList<Long>()
    val audioTracks = java.util.concurrent.CopyOnWriteArrayList<Long>()
}
