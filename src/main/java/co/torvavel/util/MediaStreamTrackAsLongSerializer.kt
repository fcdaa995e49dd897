/*
 * Reads a MediaStreamTrack from the serialized shape of Track and keeps only the track's ptr,
 * stored as an unsigned decimal string; encoding always throws.
 */
package co.torvavel.util

import android.util.Log

import co.torvavel.exception.UnsupportedSerializeException
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.Track

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MediaStreamTrackAsLongSerializer : KSerializer<MediaStreamTrack> {
    /**
     * Reusing Track's descriptor lets formats expect exactly the structure that deserialize
     * decodes.
     */
    override val descriptor: SerialDescriptor = Track.serializer().descriptor

    // Tracks are only ever read, never written
    override fun serialize(encoder: Encoder, value: MediaStreamTrack) {
        throw UnsupportedSerializeException()
    }

    override fun deserialize(decoder: Decoder): MediaStreamTrack {
        val track = decoder.decodeSerializableValue(Track.serializer())
        Log.w("Serializers", "De-serializing track ptr: ${track.ptr.toULong()}")
        // toULong reinterprets the sign bit, so a ptr of -1 yields "18446744073709551615", not
        // "-1".
        return MediaStreamTrack(track.ptr.toULong().toString())
    }
}
