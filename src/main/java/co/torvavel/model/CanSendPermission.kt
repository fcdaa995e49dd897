/*
 * Serializable enum of six send permissions, covering camera, microphone, screen and custom
 * tracks.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public enum class CanSendPermission {
    camera,
    microphone,
    screenVideo,
    screenAudio,
    customVideo,
    customAudio
}
