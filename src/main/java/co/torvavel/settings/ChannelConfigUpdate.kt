package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Channel configuration for audio sources.
 */
@Serializable
enum class ChannelConfigUpdate : Update<ChannelConfigUpdate> {
    /**
     * Specify a mono connection
     */
    mono,

    /**
     * Specify a stereo connection
     */
    stereo
}
