/*
 * Serializable send settings: a required channel config and an optional bit rate defaulting to
 * null.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
public data class AudioSendSettings(
    public val channelConfig: ChannelConfig,
    public val bitRate: Int? = null
)
