/*
 * Describes a partial change to media subscription settings: four standard track slots each hold
 * an optional Update, and custom audio and video tracks are keyed by CustomTrackName. The nested
 * Builder collects values through chained with-calls that each return the same builder, and
 * build() turns the collected state into one instance.
 */
package co.torvavel.settings.subscription

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * The class itself implements Update, so a whole settings change can be nested wherever an Update
 * of this type is expected.
 */
@Serializable
data class MediaSubscriptionSettingsUpdate(
    val microphone: Update<AudioSubscriptionSettingsUpdate>? = null,
    val camera: Update<VideoSubscriptionSettingsUpdate>? = null,
    val screenAudio: Update<AudioSubscriptionSettingsUpdate>? = null,
    val screenVideo: Update<VideoSubscriptionSettingsUpdate>? = null,
    val customAudio : Map<CustomTrackName, AudioSubscriptionSettingsUpdate>? = null,
    val customVideo : Map<CustomTrackName, VideoSubscriptionSettingsUpdate>? = null,
) : Update<MediaSubscriptionSettingsUpdate> {
    /**
     * Builder state is mutable and unsynchronized; with-calls may come in any order, and a later
     * call for the same slot overwrites the earlier value.
     */
    class Builder() {
        private var microphone: Update<AudioSubscriptionSettingsUpdate>? = null
        private var camera: Update<VideoSubscriptionSettingsUpdate>? = null
        private var screenAudio: Update<AudioSubscriptionSettingsUpdate>? = null
        private var screenVideo: Update<VideoSubscriptionSettingsUpdate>? = null
        private val customAudio: HashMap<CustomTrackName, AudioSubscriptionSettingsUpdate> = HashMap()
        private val customVideo: HashMap<CustomTrackName, VideoSubscriptionSettingsUpdate> = HashMap()

        /**
         * Unlike the four fields left null when unset, the custom maps are always passed non-null,
         * as copies, and are empty if no custom track was added.
         */
        fun build() = MediaSubscriptionSettingsUpdate(
            microphone = microphone,
            camera = camera,
            screenAudio = screenAudio,
            screenVideo = screenVideo,
            customAudio = HashMap(customAudio),
            customVideo = HashMap(customVideo),
        )

        fun withMicrophone(value: Update<AudioSubscriptionSettingsUpdate>) =
            apply { microphone = value }

        /**
         * Converts the plain state through SubscriptionStateUpdate.from and then delegates to the
         * Update overload, so both overloads store into the same field; the other
         * SubscriptionState overloads follow this pattern.
         */
        fun withMicrophone(value: SubscriptionState) =
            withMicrophone(SubscriptionStateUpdate.from(value))

        fun withCamera(value: Update<VideoSubscriptionSettingsUpdate>) =
            apply { camera = value }

        fun withCamera(value: SubscriptionState) =
            withCamera(SubscriptionStateUpdate.from(value))

        fun withScreenAudio(value: Update<AudioSubscriptionSettingsUpdate>) =
            apply { screenAudio = value }

        fun withScreenAudio(value: SubscriptionState) =
            withScreenAudio(SubscriptionStateUpdate.from(value))

        fun withScreenVideo(value: Update<VideoSubscriptionSettingsUpdate>) =
            apply { screenVideo = value }

        fun withScreenVideo(value: SubscriptionState) =
            withScreenVideo(SubscriptionStateUpdate.from(value))

        /**
         * Adding the same name twice keeps only the last settings, because HashMap replaces the
         * value stored for an existing key.
         */
        fun withCustomVideo(name: CustomTrackName,
                            settings: VideoSubscriptionSettingsUpdate
        ) = apply { customVideo[name] = settings }

        fun withCustomAudio(name: CustomTrackName,
                            settings: AudioSubscriptionSettingsUpdate
        ) = apply { customAudio[name] = settings }

    }
}
