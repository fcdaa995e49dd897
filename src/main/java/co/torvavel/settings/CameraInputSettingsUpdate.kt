/*
 * Holds a serializable camera input update with an optional enabled-state update and an optional
 * video track settings update, both null unless supplied. The nested Builder gathers these values
 * through chained setters, each returning the same Builder, and build() passes them to the
 * constructor.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CameraInputSettingsUpdate(
    val isEnabled: Update<out StateBoolean>? = null,
    val settings: Update<VideoMediaTrackSettingsUpdate>? = null
) : Update<CameraInputSettingsUpdate>, StateBoolean {
    override fun toString(): String {
        return "CameraInputSettingsUpdate(isEnabled=${isEnabled}, settings=${settings})"
    }

    class Builder {
        private var enabled: Update<out StateBoolean>? = null
        private var settings: Update<VideoMediaTrackSettingsUpdate>? = null

        fun withEnabled(value: Update<out StateBoolean>): Builder {
            this.enabled = value
            return this
        }

        /**
         * This overload takes a plain Boolean and wraps it with StateBoolean.from, so it fills the
         * same enabled field as the other withEnabled.
         */
        fun withEnabled(enabled: Boolean): Builder {
            val stateBoolean = StateBoolean.from(enabled)
            this.enabled = stateBoolean
            return this
        }

        fun withSettings(value: Update<VideoMediaTrackSettingsUpdate>): Builder {
            this.settings = value
            return this
        }

        fun build() = CameraInputSettingsUpdate(
            isEnabled = enabled,
            settings = settings
        )
    }
}
