// Stand-in for the WebRTC engine: tracks, sources and streams as wrappers of native handles.
package co.torvavel.webrtc

open class MediaStreamTrack internal constructor(internal val nativeTrack: Long) {
    open fun dispose() {
        NativeObjects.remove(nativeTrack)
    }
}

class VideoTrack(nativeTrack: Long) : MediaStreamTrack(nativeTrack) {
    private val track: NativeVideoTrack = NativeObjects.get(nativeTrack)

    fun addSink(sink: VideoSink) {
        if (!track.sinks.contains(sink)) track.sinks.add(sink)
    }

    fun removeSink(sink: VideoSink) {
        track.sinks.remove(sink)
    }

    override fun dispose() {
        track.sinks.clear()
        track.source?.tracks?.remove(track)
        super.dispose()
    }

    private fun getNativeVideoTrack(): Long = nativeTrack
}

class AudioTrack(nativeTrack: Long) : MediaStreamTrack(nativeTrack) {
    private fun getNativeAudioTrack(): Long = nativeTrack
}

class VideoSource(internal val nativeSource: Long) {
    private val source: NativeVideoSource = NativeObjects.get(nativeSource)

    val capturerObserver: CapturerObserver
        get() = source.observer

    fun dispose() {
        source.disposed = true
        NativeObjects.remove(nativeSource)
    }
}

class AudioSource(internal val nativeSource: Long) {
    fun dispose() {
        NativeObjects.remove(nativeSource)
    }
}

class MediaStream(nativeStream: Long) {
    private val stream: NativeMediaStream = NativeObjects.get(nativeStream)

    fun addTrack(track: VideoTrack): Boolean = stream.videoTracks.add(track.nativeTrack)

    fun addTrack(track: AudioTrack): Boolean = stream.audioTracks.add(track.nativeTrack)
}

class MediaConstraints

class PeerConnectionFactory internal constructor() {
    /**
     * The alignTimestamps flag is ignored here, whereas WebRTC passes it to the native video
     * source.
     */
    fun createVideoSource(isScreencast: Boolean, alignTimestamps: Boolean): VideoSource =
        VideoSource(NativeObjects.add(NativeVideoSource(isScreencast)))

    fun createVideoTrack(id: String, source: VideoSource): VideoTrack {
        val nativeSource: NativeVideoSource = NativeObjects.get(source.nativeSource)
        val track = NativeVideoTrack(id, nativeSource)
        nativeSource.tracks.add(track)
        return VideoTrack(NativeObjects.add(track))
    }

    /**
     * The constraints are ignored here; WebRTC hands them to the native audio source.
     */
    fun createAudioSource(constraints: MediaConstraints): AudioSource =
        AudioSource(NativeObjects.add(NativeAudioSource()))

    fun createAudioTrack(id: String, source: AudioSource?): AudioTrack =
        AudioTrack(NativeObjects.add(NativeAudioTrack(id, NativeObjects.get(source!!.nativeSource))))

    class InitializationOptions private constructor() {
        class Builder internal constructor() {
            fun createInitializationOptions() = InitializationOptions()
        }

        companion object {
            @JvmStatic
            fun builder(context: android.content.Context) = Builder()
        }
    }

    companion object {
        /**
         * Does nothing in this stub, unlike WebRTC, where it loads and sets up the native engine.
         */
        @JvmStatic
        fun initialize(options: InitializationOptions) {}
    }
}
