/*
 * Describes a serializable partial change to a custom video track's publishing flag and send
 * settings, with each field defaulting to null. The nested Builder collects values through chained
 * calls that return the same builder, then build() passes them to the constructor.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomVideoTrackPublishingSettingsUpdate(
    @SerialName("isPublishing")
    val isPublishing: Update<out StateBoolean>? = null,
    val sendSettings: Update<VideoSendSettingsUpdate>? = null
) : Update<CustomVideoTrackPublishingSettingsUpdate> {

    class Builder {
        private var publishing: Update<out StateBoolean>? = null
        private var sendSettings: Update<VideoSendSettingsUpdate>? = null

        fun build(): CustomVideoTrackPublishingSettingsUpdate {
            return CustomVideoTrackPublishingSettingsUpdate(publishing, sendSettings)
        }

        fun withPublishing(value: Update<out StateBoolean>): Builder {
            publishing = value
            return this
        }

        /**
         * Converts the plain flag with StateBoolean.from, so callers need not build the update
         * value themselves.
         */
        fun withPublishing(enabled: Boolean): Builder {
            publishing = StateBoolean.from(enabled)
            return this
        }

        fun withSendSettings(value: Update<VideoSendSettingsUpdate>): Builder {
            sendSettings = value
            return this
        }
    }
}
