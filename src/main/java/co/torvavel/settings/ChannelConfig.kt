package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Channel configuration for audio sources.
 */
@Serializable
enum class ChannelConfig {
    /**
     * Specify a mono connection
     */
    mono,

    /**
     * Specify a stereo connection
     */
    stereo
}
