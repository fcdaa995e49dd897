/*
 * Converts settings updates to and from a serialized form for kotlinx.serialization. The serialize
 * method dispatches on the runtime type of the update and writes each kind differently. Marker
 * updates become fixed strings or booleans, settings objects use their own generated serializers,
 * and wrapper types write only their inner value. The deserialize method reads back a boolean for
 * StateBoolean updates and otherwise hands the whole job to the supplied dataSerializer, whose
 * descriptor the class also exposes.
 */
package co.torvavel.util

import co.torvavel.settings.AudioMediaTrackSettingsUpdate
import co.torvavel.settings.AudioSendQuality
import co.torvavel.settings.AudioSendSettingsUpdate
import co.torvavel.settings.BitRate
import co.torvavel.settings.CameraInputSettingsUpdate
import co.torvavel.settings.CameraPublishingSettingsUpdate
import co.torvavel.settings.ChannelConfigUpdate
import co.torvavel.settings.Device
import co.torvavel.settings.Disable
import co.torvavel.settings.Enable
import co.torvavel.settings.FacingModeUpdate
import co.torvavel.settings.FrameRate
import co.torvavel.settings.FromDefaults
import co.torvavel.settings.Height
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.MicrophoneInputSettingsUpdate
import co.torvavel.settings.MicrophonePublishingSettingsUpdate
import co.torvavel.settings.PublishingSettingsUpdate
import co.torvavel.settings.Scale
import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Torch
import co.torvavel.settings.Update
import co.torvavel.settings.VideoEncodingSettingsUpdate
import co.torvavel.settings.VideoEncodingsSettingsUpdate
import co.torvavel.settings.VideoMaxQualityUpdate
import co.torvavel.settings.VideoMediaTrackSettingsUpdate
import co.torvavel.settings.VideoSendSettingsUpdate
import co.torvavel.settings.Width
import co.torvavel.settings.ZoomRatio
import co.torvavel.settings.subscription.Staged
import co.torvavel.settings.subscription.Subscribed
import co.torvavel.settings.subscription.Unsubscribed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializerOrNull

/**
 * dataSerializer is used only on the read side and for the descriptor; writing never calls it and
 * picks a serializer from the value's runtime type instead.
 */
class UpdateSerializer<T : Update<T>>(val dataSerializer: KSerializer<T>) :
    KSerializer<Update<T>> {

    /**
     * The suppression covers the fallback branch, where the nullable serializer looked up for the
     * runtime class is cast to KSerializer<Any> so it can accept value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: Update<T>) {
        // Branches are tried top to bottom and the first match wins, so a value matching two
        // branches is written by the earlier one. For the nullable wrappers further down, a null
        // inner value skips the let block, so the encoder is not called at all.
        when (value) {
            is FromDefaults -> encoder.encodeString("fromDefaults")
            is Disable -> encoder.encodeBoolean(false)
            is Enable -> encoder.encodeBoolean(true)
            is Subscribed -> encoder.encodeString("subscribed")
            is Staged -> encoder.encodeString("staged")
            is Unsubscribed -> encoder.encodeString("unsubscribed")
            is CustomJsonSerialize -> JsonElement.serializer().serialize(encoder, value.toJson())
            is AudioMediaTrackSettingsUpdate -> AudioMediaTrackSettingsUpdate.serializer()
                .serialize(encoder, value)
            is AudioSendSettingsUpdate -> AudioSendSettingsUpdate.serializer()
                .serialize(encoder, value)
            is CameraInputSettingsUpdate -> CameraInputSettingsUpdate.serializer()
                .serialize(encoder, value)
            is CameraPublishingSettingsUpdate -> CameraPublishingSettingsUpdate.serializer()
                .serialize(encoder, value)
            is InputSettingsUpdate -> InputSettingsUpdate.serializer()
                .serialize(encoder, value)
            is MicrophoneInputSettingsUpdate -> MicrophoneInputSettingsUpdate.serializer()
                .serialize(encoder, value)
            is MicrophonePublishingSettingsUpdate -> MicrophonePublishingSettingsUpdate.serializer()
                .serialize(encoder, value)
            is PublishingSettingsUpdate -> PublishingSettingsUpdate.serializer()
                .serialize(encoder, value)
            is VideoMediaTrackSettingsUpdate -> VideoMediaTrackSettingsUpdate.serializer()
                .serialize(encoder, value)
            is VideoSendSettingsUpdate -> VideoSendSettingsUpdate.serializer()
                .serialize(encoder, value)
            is VideoEncodingSettingsUpdate -> VideoEncodingSettingsUpdate.serializer()
                .serialize(encoder, value)
            // These constants are matched by equality, not by type, and written as
            // value.toString() in lower case, so their serialized form follows whatever toString
            // returns.
            ChannelConfigUpdate.mono, ChannelConfigUpdate.stereo ->
                encoder.encodeString(value.toString().lowercase())
            FacingModeUpdate.user, FacingModeUpdate.environment ->
                encoder.encodeString(value.toString().lowercase())
            AudioSendQuality.speech, AudioSendQuality.music ->
                encoder.encodeString(value.toString().lowercase())
            // VideoEncodingsSettingsUpdate, handled next, writes its settings map with these
            // quality constants as keys, each key going through VideoMaxQualityUpdate's own
            // serializer.
            VideoMaxQualityUpdate.low, VideoMaxQualityUpdate.medium, VideoMaxQualityUpdate.high ->
                encoder.encodeString(value.toString().lowercase())
            is VideoEncodingsSettingsUpdate -> MapSerializer(
                VideoMaxQualityUpdate.serializer(),
                VideoEncodingSettingsUpdate.serializer()
            ).serialize(encoder, value.settings)
            is Scale -> value.scale?.let { Float.serializer().serialize(encoder, it.toFloat()) }
            is Width -> value.width?.let { Int.serializer().serialize(encoder, it) }
            is Device -> value.id?.let { encoder.encodeString(it) }
            is BitRate -> value.bitRate?.let { Int.serializer().serialize(encoder, it) }
            is FrameRate -> value.frameRate?.let { Int.serializer().serialize(encoder, it) }
            is Height -> value.height?.let { Int.serializer().serialize(encoder, it) }
            is Torch -> value.torch?.let { Boolean.serializer().serialize(encoder, it) }
            is ZoomRatio -> value.zoomRatio?.let {
                // Numeric wrappers are converted before writing: zoomRatio is widened to Double
                // here, and scale is converted to Float above.
                Double.serializer().serialize(encoder, it.toDouble())
            }
            // Fall back to the serializer registered for the value's runtime class, if any
            else -> (value::class.serializerOrNull() as KSerializer<Any>?)?.serialize(encoder, value)
        }
    }

    // StateBoolean updates are encoded as plain booleans
    override fun deserialize(decoder: Decoder): Update<T> =
        when {
            // This branch is taken only when dataSerializer is polymorphic over StateBoolean; it
            // reads a boolean, and true gives Enable and false gives Disable, the reverse of how
            // serialize writes them.
            dataSerializer is PolymorphicSerializer<*> && dataSerializer.baseClass == StateBoolean::class ->
                if (decoder.decodeBoolean()) Enable() else Disable()
            else -> decoder.decodeSerializableValue(dataSerializer)
        }


    /**
     * The descriptor is borrowed from dataSerializer, so the format sees the shape of T for every
     * update this serializer handles.
     */
    override val descriptor: SerialDescriptor
        get() = dataSerializer.descriptor

}
