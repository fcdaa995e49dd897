/*
 * Encodes Update values for kotlinx.serialization by checking each value's runtime class.
 * FromDefaults, Disable and Enable become a fixed string or boolean. Settings update classes hand
 * off to their own companion serializers. Single-value wrappers such as Width or Device write just
 * their inner number or string. A fixed set of preset constants is written as lowercase names.
 * Only encoding is supported; decoding fails on purpose.
 */
package co.torvavel

import co.torvavel.settings.AudioMediaTrackSettingsUpdate
import co.torvavel.settings.Update
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.builtins.MapSerializer

/**
 * T is not checked at runtime; serialize picks what to write from the value's class alone, and
 * dataSerializer only supplies the descriptor.
 */
class UpdateSerializer<T : Any?>(val dataSerializer: KSerializer<T>) : KSerializer<Update<T>?> {

    /**
     * The wrapped serializer's descriptor is reported for every case, even though serialize may
     * write a string, boolean, number or object depending on the branch taken.
     */
    override val descriptor: SerialDescriptor
        get() = dataSerializer.descriptor

    /**
     * A null value, or one that matches no branch and none of the listed constants, writes nothing
     * to the encoder.
     */
    override fun serialize(encoder: Encoder, value: Update<T>?) {
        // Branches are tested top to bottom and the first match wins, so a value that is an
        // instance of several listed types is encoded by the earliest matching branch.
        when (value) {
            is FromDefaults -> encoder.encodeString("fromDefaults")
            is Disable -> encoder.encodeBoolean(false)
            is Enable -> encoder.encodeBoolean(true)
            is AudioMediaTrackSettingsUpdate -> AudioMediaTrackSettingsUpdate.serializer().serialize(encoder, value)
            is AudioSendSettingsUpdate -> AudioSendSettingsUpdate.serializer().serialize(encoder, value)
            is CameraInputSettingsUpdate -> CameraInputSettingsUpdate.serializer().serialize(encoder, value)
            is CameraPublishingSettingsUpdate -> CameraPublishingSettingsUpdate.serializer().serialize(encoder, value)
            is InputSettingsUpdate -> InputSettingsUpdate.serializer().serialize(encoder, value)
            is MicrophoneInputSettingsUpdate -> MicrophoneInputSettingsUpdate.serializer().serialize(encoder, value)
            is MicrophonePublishingSettingsUpdate -> MicrophonePublishingSettingsUpdate.serializer().serialize(encoder, value)
            is PublishingSettingsUpdate -> PublishingSettingsUpdate.serializer().serialize(encoder, value)
            is VideoMediaTrackSettingsUpdate -> VideoMediaTrackSettingsUpdate.serializer().serialize(encoder, value)
            is VideoSendSettingsUpdate -> VideoSendSettingsUpdate.serializer().serialize(encoder, value)
            is VideoEncodingSettingsUpdate -> VideoEncodingSettingsUpdate.serializer().serialize(encoder, value)
            is VideoEncodingsSettingsUpdate -> {
                // A new map serializer is built on each call; the settings map is written as pairs
                // keyed by max-quality updates, with encoding settings as the values.
                val mapSerializerVal = MapSerializer(VideoSendSettingsMaxQualityUpdate.serializer(), VideoEncodingSettingsUpdate.serializer())
                mapSerializerVal.serialize(encoder, value.settings)
            }

            // Unset values are skipped entirely
            is Scale -> value.scale?.let { encoder.encodeFloat(it.toFloat()) }
            is Width -> value.width?.let { encoder.encodeInt(it.toInt()) }
            is Device -> value.id?.let { encoder.encodeString(it) }
            is BitRate -> value.bitRate?.let { encoder.encodeInt(it.toInt()) }
            is FrameRate -> value.frameRate?.let { encoder.encodeInt(it.toInt()) }
            is Height -> value.height?.let { encoder.encodeInt(it.toInt()) }

            else -> {
                // These presets are matched by equality rather than type, so only these nine exact
                // values are written; any other Update falls through and is silently dropped.
                if (value != null && (value == ChannelConfigUpdate.mono ||
                       value == ChannelConfigUpdate.stereo ||
                       value == FacingModeUpdate.user ||
                       value == FacingModeUpdate.environment ||
                       value == AudioSendQuality.speech ||
                       value == AudioSendQuality.music ||
                       value == VideoSendSettingsMaxQualityUpdate.low ||
                       value == VideoSendSettingsMaxQualityUpdate.medium ||
                       value == VideoSendSettingsMaxQualityUpdate.high )) {
                    // Kotlin's lowercase() uses the root locale, so the written name does not
                    // depend on the device language.
                    encoder.encodeString(value.toString().lowercase())
                }
            }
        }
    }

    override fun deserialize(decoder: Decoder): Update<T> {
        TODO("Crash early since we should never de-serialize Update<T>")
    }
}
