// Stand-in for the natives of CallClientSharedContext in the native call core (see
// co.torvavel.CallClientKt): plain Kotlin over the WebRTC stand-in's in-memory objects.
package co.torvavel.context

import co.torvavel.CallClientKt
import co.torvavel.webrtc.NativeAudioSource
import co.torvavel.webrtc.NativeObjects
import co.torvavel.webrtc.PeerConnectionFactory

internal fun nativeInitialize(androidVersion: String, packageName: String) {}

internal fun nativeGetPeerConnectionFactory(): PeerConnectionFactory = PeerConnectionFactory()

internal fun nativeCleanup() {}

/** 0 when no video track is retained under [id]. */
internal fun nativeGetRetainedTrackPointer(id: String): Long = CallClientKt.retainedTracks[id] ?: 0L

internal fun nativeReleaseTrackPointer(ptr: Long) {}

internal fun nativeCreateCustomAudioSource(): Long = NativeObjects.add(NativeAudioSource())

/** Keeps the frames' samples in the source, where the audio levels read them. */
internal fun nativeCustomAudioSourceWriteFrames(
    audioSource: Long,
    audioData: ShortArray,
    audioDataStart: Int,
    audioDataLenShorts: Int,
    bitsPerSample: Int,
    sampleRate: Int,
    numberOfChannels: Int,
    numberSamples: Int,
): Boolean {
    CallClientKt.customAudioSourceWrite(audioSource, audioData.copyOfRange(audioDataStart, audioDataStart + audioDataLenShorts))
    return true
}
