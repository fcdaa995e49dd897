/*
 * Pairs an enabled flag with custom track settings in one serializable record.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CustomTrackInputSettings(
    val isEnabled: Boolean,
    val settings: CustomMediaTrackSettings,
)
