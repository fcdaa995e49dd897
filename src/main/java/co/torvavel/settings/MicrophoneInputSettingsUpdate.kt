/*
 * Serializable microphone input update whose two optional parts default to null; Builder sets them
 * one at a time, then builds.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class MicrophoneInputSettingsUpdate(
    val isEnabled: Update<StateBoolean>? = null,
    val settings: Update<AudioMediaTrackSettingsUpdate>? = null,
) : Update<MicrophoneInputSettingsUpdate>, StateBoolean {
    class Builder {
        private var enabled: Update<StateBoolean>? = null
        private var settings: Update<AudioMediaTrackSettingsUpdate>? = null

        fun withEnabled(value: Update<StateBoolean>) = apply { enabled = value }
        /**
         * Wraps the plain Boolean through StateBoolean.from, then reuses the Update overload.
         */
        fun withEnabled(enabled: Boolean) = withEnabled(StateBoolean.from(enabled))
        fun withSettings(value: Update<AudioMediaTrackSettingsUpdate>) = apply { settings = value }

        /**
         * Unset parts stay null.
         */
        fun build() = MicrophoneInputSettingsUpdate(enabled, settings)
    }
}
