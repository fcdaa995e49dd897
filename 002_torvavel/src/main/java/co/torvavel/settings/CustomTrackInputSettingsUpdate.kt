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
        private var settings: Update<VideoMediaTrackSettingsUpdate>? = null

        /**
         * Builds and returns the [CameraInputSettingsUpdate] object.
         */
        fun build() = CameraInputSettingsUpdate(enabled, settings)

        /**
         * Configures the [CameraInputSettingsUpdate] to enable or disable the camera input.
         * @param value An [Update] operation that controls if the camera input should be enabled.
         */
        fun withEnabled(value: Update<StateBoolean>) = apply { enabled = value }

        /**
         * Configures the [CameraInputSettingsUpdate] to enable or disable the camera input.
         * @param enabled Enables the camera input if `true`, disables if `false`.
         */
        fun withEnabled(enabled: Boolean) = apply { this.enabled = StateBoolean.from(enabled) }

        /**
         * Sets the settings for the [CameraInputSettingsUpdate].
         * @param value An update operation on the existing camera device settings. Can be used to modify only the
         * desired settings. See the [VideoMediaTrackSettingsUpdate] object docs for more detail.
         */
        fun withSettings(value: Update<VideoMediaTrackSettingsUpdate>) = apply { settings = value }
    }
}
