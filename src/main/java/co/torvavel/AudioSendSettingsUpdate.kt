package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Both fields default to null; the serial key is channelConfig, as in the settings.
 */
@Serializable
public data class AudioSendSettingsUpdate(
    public val channelConfig: Update<ChannelConfigUpdate>? = null,
    public val bitRate: Update<BitRate>? = null,
) : Update<AudioSendSettingsUpdate>
