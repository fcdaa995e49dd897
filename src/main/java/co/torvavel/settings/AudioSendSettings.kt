package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * These settings are related to how the local participant's audio track is published.
 * These settings can be adjusted to trade off higher audio quality for more network bandwidth.
 */
@Serializable
public data class AudioSendSettings(
    /**
     * Configuration of the audio encoding parameters.
     */
    val channelConfig: ChannelConfig,

    /**
     * The desired bit rate of the audio codec in bits per second.
     */
    val bitRate: Int? = null
)
