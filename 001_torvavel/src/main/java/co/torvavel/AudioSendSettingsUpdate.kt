package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Both fields default to null; this serial key is lowercase channelconfig.
 */
@Serializable
public data class AudioSendSettingsUpdate(
    public val channelconfig: Update<ChannelConfigUpdate>? = null,
    public val bitRate: Update<BitRate>? = null,
) : Update<AudioSendSettingsUpdate>
