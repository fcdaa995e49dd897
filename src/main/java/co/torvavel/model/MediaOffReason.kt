package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The media state reason contains the specific reason a track is off.
 */
@Serializable
public enum class MediaOffReason {
    /**
     * User is not sending the track
     */
    user,

    /**
     * User muted the media on their remote participant object.
     */
    remoteMute,

    /**
     * User is not sending the track because of bandwidth constraints or other network issues
     */
    bandwidth,

    /**
     * User is not sending the track because they do not have send
     * permissions. This can happen when the permission state changes following
     * a custom update.
     */
    sendPermission,
}
