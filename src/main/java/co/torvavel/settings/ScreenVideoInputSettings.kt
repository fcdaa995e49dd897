/*
 * Serializable settings record carrying one required Boolean, isEnabled, which has no default and
 * must always be supplied.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ScreenVideoInputSettings(
    val isEnabled: Boolean,
)
