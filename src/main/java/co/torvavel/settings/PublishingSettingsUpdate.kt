/*
 * Describes a partial change to publishing settings as a serializable value that is itself an
 * Update. Every field defaults to null, and Builder fills the camera, microphone and custom-track
 * entries step by step before build() turns them into one update.
 */
package co.torvavel.settings

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer
import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * The camera, microphone and screenVideo fields go through UpdateSerializer, and the custom-track
 * map keys go through CustomTrackNameSerializer.
 */
@Serializable
data class PublishingSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val camera: Update<CameraPublishingSettingsUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val microphone: Update<MicrophonePublishingSettingsUpdate>? = null,
    val customVideo: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, CustomVideoTrackPublishingSettingsUpdate>? = null,
    val customAudio: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, CustomAudioTrackPublishingSettingsUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val screenVideo: Update<ScreenVideoPublishingSettingsUpdate>? = null,
) : Update<PublishingSettingsUpdate> {
    class Builder {
        var camera: Update<CameraPublishingSettingsUpdate>? = null
        var microphone: Update<MicrophonePublishingSettingsUpdate>? = null
        val customVideo = HashMap<CustomTrackName, CustomVideoTrackPublishingSettingsUpdate>()
        val customAudio = HashMap<CustomTrackName, CustomAudioTrackPublishingSettingsUpdate>()

        /**
         * The custom maps are handed over as they are, so a built update has empty maps rather
         * than null when no custom track was added.
         */
        fun build() = PublishingSettingsUpdate(camera, microphone, customVideo, customAudio)

        fun withMicrophone(value: Update<MicrophonePublishingSettingsUpdate>) = apply {
            this.microphone = value
        }

        /**
         * This overload wraps the flag with StateBoolean.from instead of taking a prepared Update.
         */
        fun withMicrophone(enabled: Boolean) = apply {
            this.microphone = StateBoolean.from(enabled)
        }

        fun withCamera(value: Update<CameraPublishingSettingsUpdate>) = apply {
            this.camera = value
        }

        fun withCamera(enabled: Boolean) = apply {
            this.camera = StateBoolean.from(enabled)
        }

        /**
         * Adding the same name again replaces the earlier settings for that track, since the map
         * keeps one entry per key.
         */
        fun withCustomVideo(name: CustomTrackName, settings: CustomVideoTrackPublishingSettingsUpdate) = apply {
            customVideo[name] = settings
        }

        fun withCustomAudio(name: CustomTrackName, settings: CustomAudioTrackPublishingSettingsUpdate) = apply {
            customAudio[name] = settings
        }
    }
}
