package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * Represents an update to the settings of a custom track input.
 * @param isEnabled An update operation that controls whether the custom track input is enabled.
 * @param settings An update operation on the existing custom track settings.
 */
@Serializable
data class CustomTrackInputSettingsUpdate(

    @Serializable(with = UpdateSerializer::class)
    val isEnabled: Update<StateBoolean>? = null,

    @Serializable(with = UpdateSerializer::class)
    val settings: Update<CustomMediaTrackSettingsUpdate>? = null
) : Update<CustomTrackInputSettingsUpdate>, StateBoolean {

   /**
    * Accumulates optional updates before build(); each with* call replaces the earlier value for
    * its field, so the last call wins.
    */
   class Builder {

        /**
         * Both withEnabled overloads write here; the Boolean form wraps its value with
         * StateBoolean.from. Null if never set.
         */
        private var enabled: Update<StateBoolean>? = null
        /**
         * Stays null unless withSettings is called, and build() passes it on as it is.
         */
        private var settings: Update<CustomMediaTrackSettingsUpdate>? = null

        /**
         * Builds and returns the [CustomTrackInputSettingsUpdate] object.
         */
        fun build() = CustomTrackInputSettingsUpdate(enabled, settings)

        /**
         * Configures the [CustomTrackInputSettingsUpdate] to enable or disable the custom track input.
         * @param value An [Update] operation that controls if the custom track input should be enabled.
         */
        fun withEnabled(value: Update<StateBoolean>) = apply { enabled = value }

        /**
         * Configures the [CustomTrackInputSettingsUpdate] to enable or disable the custom track input.
         * @param enabled Enables the custom track input if `true`, disables if `false`.
         */
        fun withEnabled(enabled: Boolean) = apply { this.enabled = StateBoolean.from(enabled) }

        /**
         * Sets the settings for the [CustomTrackInputSettingsUpdate].
         * @param value An update operation on the existing custom track settings. Can be used to modify only the
         * desired settings. See the [CustomMediaTrackSettingsUpdate] object docs for more detail.
         */
        fun withSettings(value: Update<CustomMediaTrackSettingsUpdate>) = apply { settings = value }
    }
}
