/*
 * Holds an optional change for each of the two audio send settings, and the class itself
 * implements Update. The nested Builder collects those field changes through chained setters, and
 * build passes them to the constructor.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * See [AudioSendSettings].
 */
@Serializable
public data class AudioSendSettingsUpdate(
    /**
     * See [AudioSendSettings.channelConfig].
     */
    val channelConfig: Update<ChannelConfigUpdate>? = null,

    /**
     * See [AudioSendSettings.bitRate].
     */
    val bitRate: Update<BitRate>? = null
) : Update<AudioSendSettingsUpdate> {

    public class Builder() {
        private var channelConfig: Update<ChannelConfigUpdate>? = null
        private var bitRate: Update<BitRate>? = null

        /**
         * Fields never given to a setter stay null in the result, so build works at any point.
         */
        public fun build(): AudioSendSettingsUpdate =
            AudioSendSettingsUpdate(channelConfig, bitRate)

        public fun withChannelConfig(value: Update<ChannelConfigUpdate>): Builder {
            this.channelConfig = value
            return this
        }

        /**
         * Calling this again replaces the earlier value, because the builder keeps only the last
         * one.
         */
        public fun withBitrate(value: Update<BitRate>): Builder {
            this.bitRate = value
            return this
        }
    }
}
