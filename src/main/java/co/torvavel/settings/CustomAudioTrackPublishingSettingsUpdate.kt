/*
 * Serializable partial update for a custom audio track's publishing flag and send settings, typed
 * as an Update of itself; both fields default to null, and the nested Builder fills them through
 * chained setters before build copies them into a new instance.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CustomAudioTrackPublishingSettingsUpdate(
    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<AudioSendSettingsUpdate>? = null
) : Update<CustomAudioTrackPublishingSettingsUpdate> {

    class Builder {
        var publishing: Update<StateBoolean>? = null
        var sendSettings: Update<AudioSendSettingsUpdate>? = null

        fun withPublishing(value: Update<StateBoolean>) = apply {
            publishing = value
        }

        /**
         * Overload that takes a plain flag and turns it into an update with StateBoolean.from.
         */
        fun withPublishing(enabled: Boolean) = apply {
            publishing = StateBoolean.from(enabled)
        }

        fun withSendSettings(value: Update<AudioSendSettingsUpdate>) = apply {
            sendSettings = value
        }

        fun build() = CustomAudioTrackPublishingSettingsUpdate(
            isPublishing = publishing,
            sendSettings = sendSettings
        )
    }
}
