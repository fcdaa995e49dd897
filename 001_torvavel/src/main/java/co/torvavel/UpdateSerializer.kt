/*
 * Turns an Update value into a bare encoder call chosen by its runtime type, so Update fields
 * serialize as plain primitives or nested objects rather than tagged polymorphic wrappers. Enable
 * and Disable become booleans, and FromDefaults becomes the string fromDefaults. Settings-update
 * classes delegate to their generated serializers, single-field wrappers emit just their field,
 * and the listed enum constants emit their lowercase name. Only encoding is supported; decoding
 * throws.
 */
package co.torvavel

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class UpdateSerializer<T>(val dataSerializer: KSerializer<T>) :
    KSerializer<Update<T>> {
    /**
     * Reports the wrapped data serializer's descriptor, so the format sees the shape of T rather
     * than any Update wrapper.
     */
    override val descriptor: SerialDescriptor get() = dataSerializer.descriptor
    override fun serialize(encoder: Encoder, value: Update<T>) {
        // The first matching branch wins when a value fits several types. Values that match no
        // branch reach else and produce no encoder call at all.
        when (value) {
            is FromDefaults -> encoder.encodeString("fromDefaults")
            is Disable -> encoder.encodeBoolean(false)
            is Enable -> encoder.encodeBoolean(true)
            is AudioMediaTrackSettingsUpdate -> AudioMediaTrackSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is AudioSendSettingsUpdate -> AudioSendSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is CameraInputSettingsUpdate -> CameraInputSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is CameraPublishingSettingsUpdate -> CameraPublishingSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is InputSettingsUpdate -> InputSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is MicrophoneInputSettingsUpdate -> MicrophoneInputSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is MicrophonePublishingSettingsUpdate -> MicrophonePublishingSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is PublishingSettingsUpdate -> PublishingSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is VideoMediaTrackSettingsUpdate -> VideoMediaTrackSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is VideoSendSettingsUpdate -> VideoSendSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is VideoEncodingSettingsUpdate -> VideoEncodingSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is VideoEncodingsSettingsUpdate -> VideoEncodingsSettingsUpdate
                .serializer()
                .serialize(encoder, value)
            is Scale -> value.scale?.let {
                // When scale is null, let is skipped and nothing is encoded; the same holds for
                // the Width, Device, BitRate, FrameRate and Height branches below.
                encoder.encodeFloat(it)
            }
            is Width -> value.width?.let {
                encoder.encodeInt(it)
            }
            is Device -> value.id?.let {
                encoder.encodeString(it)
            }
            is BitRate -> value.bitRate?.let {
                encoder.encodeInt(it)
            }
            is FrameRate -> value.frameRate?.let {
                encoder.encodeFloat(it)
            }
            is Height -> value.height?.let {
                encoder.encodeInt(it)
            }
                // These constants are matched by equality rather than by type; for example, speech
                // is written as the string speech via toString().lowercase().
                ChannelConfigUpdate.mono, ChannelConfigUpdate.stereo,
                FacingModeUpdate.user, FacingModeUpdate.environment,
                AudioSendQuality.speech, AudioSendQuality.music,
                VideoSendSettingsMaxQualityUpdate.low,
                VideoSendSettingsMaxQualityUpdate.medium,
                VideoSendSettingsMaxQualityUpdate.high -> encoder.encodeString(value.toString().lowercase())
            else -> {}
        }
    }

    override fun deserialize(decoder: Decoder): Update<T> {
        TODO("Crash early since we should never de-serialize Update<T>")
    }
}
