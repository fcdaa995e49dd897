/*
 * Serializable camera input configuration: an enabled flag plus video track settings.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class CameraInputSettings(
    val isEnabled: Boolean,
    val settings: VideoMediaTrackSettings,
)
