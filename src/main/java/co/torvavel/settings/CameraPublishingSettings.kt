/*
 * A serializable value pairing a camera publishing flag with its video send settings, with a
 * toString listing both.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CameraPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: VideoSendSettings
) {
    override fun toString(): String {
        return "CameraPublishingSettings(isPublishing=${isPublishing}, sendSettings=${sendSettings})"
    }
}
