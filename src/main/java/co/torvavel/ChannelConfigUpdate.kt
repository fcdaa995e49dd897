/*
 * Same two channel layouts as ChannelConfig, but itself an Update, so it can serve as an update
 * value.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Audio channel config.
 */
@Serializable
public enum class ChannelConfigUpdate : Update<ChannelConfigUpdate> {
    mono,
    stereo,
}
