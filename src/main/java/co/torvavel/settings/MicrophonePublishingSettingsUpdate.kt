package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * `MicrophonePublishingSettingsUpdate` represents an update to the microphone publishing settings.
 *
 * @property isPublishing Whether or not the audio should be sent to the server.
 * @property sendSettings Audio send settings for publishing.
 */
@Serializable
data class MicrophonePublishingSettingsUpdate(

    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<AudioSendSettingsUpdate>? = null,

) : Update<MicrophonePublishingSettingsUpdate> {

    // region Usage

    class Builder {

        /**
         * Both start null, so build() with no setter called gives an update whose properties are
         * both null; repeated setter calls overwrite, so the last one wins.
         */
        private var publishing: Update<StateBoolean>? = null
        private var sendSettings: Update<AudioSendSettingsUpdate>? = null

        // Function for building the MicrophonePublishingSettingsUpdate.
        fun build() = MicrophonePublishingSettingsUpdate(publishing, sendSettings)

        // Functions for building `isPublishing`.

        fun withPublishing(value: Update<StateBoolean>): Builder {
            this.publishing = value
            return this
        }

        fun withPublishing(enabled: Boolean): Builder {
            // Boolean shortcut: StateBoolean.from wraps the flag into the same field the other
            // overload sets.
            this.publishing = StateBoolean.from(enabled)
            return this
        }

        // Functions for building `sendSettings`.

        fun withSendSettings(value: Update<AudioSendSettingsUpdate>): Builder {
            this.sendSettings = value
            return this
        }
    }

    // endregion Usage
}
