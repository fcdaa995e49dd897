/*
 * Holds process-wide state shared by registered Client objects: the loaded native library, an
 * audio manager, a WebRTC devices manager and a peer connection factory. Clients join through
 * initCallClientSharedContext and leave through releaseCallClientSharedContext. Native setup runs
 * only when a joining client asks for it and nothing is initialized yet, and teardown runs when
 * the last client leaves. The client set and the factory are guarded by the object's own lock,
 * which also covers the device-change fan-out to clients. The other helpers pass track pointers
 * and checked audio frames to native calls.
 */
package co.torvavel.context

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import co.torvavel.util.DailyAudioManager
import co.torvavel.util.DailyWebRTCDevicesManager
import co.torvavel.webrtc.AudioTrack
import co.torvavel.webrtc.PeerConnectionFactory
import co.torvavel.webrtc.VideoTrack
import java.util.HashSet
import java.util.concurrent.atomic.AtomicReference

object CallClientSharedContext {

    /**
     * Runs on first access to the object, so the library is loaded before any native call below.
     */
    init {
        System.loadLibrary("daily-android-sdk")
    }

    /**
     * Both callbacks have empty default bodies, so a client overrides only the events it needs.
     */
    interface Client {
        fun onDevicesChanged() {}
        fun onCameraDisconnected() {}
    }

    /**
     * The managers sit in AtomicReferences so their getters can read them without taking the
     * object lock.
     */
    @SuppressLint("StaticFieldLeak")
    private val audioManager = AtomicReference<DailyAudioManager>()

    @SuppressLint("StaticFieldLeak")
    private val devicesManager = AtomicReference<DailyWebRTCDevicesManager>()

    /**
     * Every read and change of this set happens under the object lock, and a client appears in it
     * at most once.
     */
    private val clients = HashSet<Client>()

    /**
     * Readable from Java without the lock; it is written only inside the locked setup and release
     * paths.
     */
    @JvmField
    var initialized = false

    private var peerConnectionFactory: PeerConnectionFactory? = null

    private fun initNativeContext(context: Context) {
        Log.d("CallClientSharedContext", "Initializing CallClientSharedContext")

        // The audio manager is created only on API 23 and later, so getAudioManager returns null
        // on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.set(object : DailyAudioManager(context) {
                override fun onDevicesChanged() {
                    // Takes the same lock as register and release, so the set can't be changed
                    // from another thread while this loop runs.
                    synchronized(this@CallClientSharedContext) {
                        for (client in clients) {
                            client.onDevicesChanged()
                        }
                    }
                }
            })
        }
        devicesManager.set(DailyWebRTCDevicesManager(context))
        nativeInitialize(Build.VERSION.RELEASE, context.packageName)
        peerConnectionFactory = nativeGetPeerConnectionFactory()
        // Set last, so it stays false if any earlier step throws.
        initialized = true
    }

    fun initCallClientSharedContext(
        client: Client,
        appContext: Context,
        initNativeContext: Boolean = false,
    ) {
        synchronized(this@CallClientSharedContext) {
            // A repeat registration of the same client is ignored, including its initNativeContext
            // request.
            if (!clients.contains(client)) {
                // If the first client passes false, nothing is set up until a later client passes
                // true, yet that first client is still counted.
                if (!initialized && initNativeContext) {
                    initNativeContext(appContext)
                }
                clients.add(client)
            }
        }
    }

    fun releaseCallClientSharedContext(client: Client, actionOnContextDestroy: Runnable? = null) {
        synchronized(this@CallClientSharedContext) {
            // With no clients there is nothing to release, and actionOnContextDestroy is not run.
            if (clients.isEmpty()) {
                return
            }

            clients.remove(client)
            // Only the last client's departure triggers teardown; releasing an unknown client
            // while others remain changes nothing.
            if (clients.isEmpty()) {
                // Runs before native cleanup, and runs even when native setup never happened.
                actionOnContextDestroy?.run()

                if (initialized) {
                    Log.i("CallClientSharedContext", "Releasing CallClientSharedContext")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // getAndSet clears the reference before onDestroy, so getAudioManager
                        // returns null from here on.
                        audioManager.getAndSet(null)?.onDestroy()
                    }

                    nativeCleanup()
                    initialized = false
                    peerConnectionFactory = null
                }
            }
        }
    }

    fun getPeerConnectionFactory(): PeerConnectionFactory? {
        synchronized(this@CallClientSharedContext) {
            return peerConnectionFactory
        }
    }

    fun notifyCameraDisconnected() {
        Log.i("CallClientSharedContext", "Notifying all clients that the camera is disconnected")
        // Looping over a copy lets a callback register or release clients without disturbing the
        // loop; the copy is taken under the lock that guards every change to the set.
        for (client in synchronized(this@CallClientSharedContext) { HashSet(clients) }) {
            client.onCameraDisconnected()
        }
    }

    fun getCustomVideoTrackPtr(track: VideoTrack): Long {
        // Reads a non-public method of the track's runtime class by reflection; the cast unboxes
        // its Long result.
        val getNativeVideoTrackMethod = track.javaClass.getDeclaredMethod("getNativeVideoTrack")
        getNativeVideoTrackMethod.isAccessible = true
        return getNativeVideoTrackMethod.invoke(track) as Long
    }

    fun getCustomAudioTrackPtr(track: AudioTrack): Long {
        val getNativeAudioTrackMethod = track.javaClass.getDeclaredMethod("getNativeAudioTrack")
        getNativeAudioTrackMethod.isAccessible = true
        return getNativeAudioTrackMethod.invoke(track) as Long
    }

    fun getRetainedTrackPointer(id: String): Long? {
        // A native result of 0 becomes null, so callers never receive a zero pointer.
        return nativeGetRetainedTrackPointer(id).takeIf { it != 0L }
    }

    fun releaseTrackPointer(ptr: Long) {
        nativeReleaseTrackPointer(ptr)
    }

    fun getAudioManager(): DailyAudioManager? {
        return audioManager.get()
    }

    fun getWebRTCDevicesManager(): DailyWebRTCDevicesManager? {
        return devicesManager.get()
    }

    fun createCustomAudioSource(): Long {
        return nativeCreateCustomAudioSource()
    }

    /**
     * It writes the audio frames to the audio source.
     *
     * It only supports 16-bit samples and 1 or 2 channels.
     *
     * The audio data array must be an array of shorts representing one sample per channel (i.e.
     * 2 values for 2 channels, or 1 value for 1 channel). Each value represents a 2-byte sample,
     * so the actual byte array is 2 times bigger than the shorts array. The total number of frames
     * is given by: audioDataLenShorts / numberOfChannels.
     */
    fun customAudioSourceWriteFrames(
        audioSource: Long,
        audioData: ShortArray,
        audioDataStart: Int,
        audioDataLenShorts: Int,
        bitsPerSample: Int,
        sampleRate: Int,
        numberOfChannels: Int,
    ): Boolean {
        // Each check throws a plain Exception, and native code is reached only if all of them
        // pass.
        if (bitsPerSample != 16) {
            throw Exception("Currently only 16 bit samples are supported")
        }

        if (numberOfChannels != 1 && numberOfChannels != 2) {
            throw Exception("Currently only 1 or 2 channels are supported")
        }
        if (sampleRate <= 0) {
            throw Exception("Sample rate is <= 0")
        }
        // For example, 961 shorts over 2 channels leaves a remainder of 1 and throws, while 960
        // passes.
        if (audioDataLenShorts % numberOfChannels != 0) {
            throw Exception("Non-integer number of frames (" + audioDataLenShorts + " samples, " + numberOfChannels + " channels")
        }
        // Because start must be below the size, an empty array always throws here, even with a
        // length of 0.
        if (audioDataStart < 0 || audioDataStart >= audioData.size) {
            throw Exception("Audio data array start out of bounds")
        }
        // With 1000 shorts, start 100 and length 960, the end is 1060, past the size, so this
        // throws.
        if (audioDataStart + audioDataLenShorts > audioData.size) {
            throw Exception("Audio data array end out of bounds")
        }

        // numberSamples holds the per-channel frame count: 960 shorts over 2 channels gives 480,
        // which is 10 ms at 48000 Hz.
        val numberSamples = audioDataLenShorts / numberOfChannels

        return nativeCustomAudioSourceWriteFrames(
            audioSource, audioData, audioDataStart, audioDataLenShorts, bitsPerSample, sampleRate,
            numberOfChannels, numberSamples,
        )
    }
}
