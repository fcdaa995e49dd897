/*
 * Holds an optional enabled update, null by default and serialized with UpdateSerializer, built
 * through a nested builder whose setters return the builder for chaining.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class ScreenVideoInputSettingsUpdate(
    @Serializable(UpdateSerializer::class)
    val isEnabled: Update<StateBoolean>? = null
) : Update<ScreenVideoInputSettingsUpdate>, StateBoolean {

    class Builder {
        private var enabled: Update<StateBoolean>? = null

        /**
         * An unset builder yields an update whose isEnabled is null.
         */
        fun build() =
            ScreenVideoInputSettingsUpdate(
                enabled,
            )

        /**
         * Each call overwrites the earlier value, so the last one before build wins.
         */
        fun withEnabled(value: Update<StateBoolean>) =
            apply { this.enabled = value }

        /**
         * Converts the plain Boolean with StateBoolean.from before storing it.
         */
        fun withEnabled(enabled: Boolean) =
            apply { this.enabled = StateBoolean.from(enabled) }
    }

    companion object
}
