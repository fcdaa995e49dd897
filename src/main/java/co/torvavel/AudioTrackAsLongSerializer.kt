/*
 * Deserializes a MediaStreamTrack by reading a Track and wrapping its ptr as a Long, while
 * serializing writes nothing at all.
 */
package co.torvavel

import android.util.Log
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AudioTrackAsLongSerializer : KSerializer<MediaStreamTrack> {
    /**
     * Reuses Track's descriptor, so the expected wire shape matches a serialized Track.
     */
    override val descriptor: SerialDescriptor = Track.serializer().descriptor

    // Tracks are only ever received from native code, never sent back.
    override fun serialize(encoder: Encoder, value: MediaStreamTrack) {
    }

    override fun deserialize(decoder: Decoder): MediaStreamTrack {
        val track = decoder.decodeSerializableValue(Track.serializer())
        Log.w("Serializers", "De-serializing audio ptr: ${track.ptr}")
        // ptr goes through toLong before the MediaStreamTrack is built.
        return MediaStreamTrack(track.ptr.toLong())
    }
}
