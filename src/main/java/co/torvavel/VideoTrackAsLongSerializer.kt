/*
 * Reads a MediaStreamTrack from data shaped like a serialized Track, keeping only that Track's ptr
 * as a Long handle.
 */
package co.torvavel

import android.util.Log
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object VideoTrackAsLongSerializer : KSerializer<MediaStreamTrack> {
    /**
     * Borrows Track's descriptor, so formats treat this value exactly like a Track.
     */
    override val descriptor: SerialDescriptor = Track.serializer().descriptor

    override fun serialize(encoder: Encoder, value: MediaStreamTrack) {
        // Intentionally writes nothing.
    }

    override fun deserialize(decoder: Decoder): MediaStreamTrack {
        // Decodes the whole Track first, then logs its ptr as a warning before wrapping it.
        val track = decoder.decodeSerializableValue(Track.serializer())
        Log.w("Serializers", "De-serializing video ptr: ${track.ptr}")
        return MediaStreamTrack(track.ptr.toLong())
    }
}
