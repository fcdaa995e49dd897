package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * Client settings to apply when publishing.
 *
 * @param isPublishing State indicating whether the camera should be published.
 * @param sendSettings Publishing settings to configure how video should be streamed.
 */
@Serializable
data class CameraPublishingSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val isPublishing: Update<StateBoolean>? = null,

    @Serializable(with = UpdateSerializer::class)
    val sendSettings: Update<VideoSendSettingsUpdate>? = null
) : Update<CameraPublishingSettingsUpdate> {

    @SettingsBuilderAnnotation
    class Builder {
        private var publishing: Update<StateBoolean>? = null
        private var sendSettings: Update<VideoSendSettingsUpdate>? = null

        fun withPublishing(value: Update<StateBoolean>) = apply { this.publishing = value }
        /**
         * Converts a plain Boolean through StateBoolean.from. A later call to either overload
         * replaces the earlier value.
         */
        fun withPublishing(value: Boolean) = apply { this.publishing = StateBoolean.from(value) }
        fun withSendSettings(value: Update<VideoSendSettingsUpdate>) = apply { this.sendSettings = value }

        /**
         * Fields never set stay null, matching the constructor defaults, so build() on a fresh
         * builder gives an update with neither field set.
         */
        fun build() = CameraPublishingSettingsUpdate(publishing, sendSettings)
    }
}
