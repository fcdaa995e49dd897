/*
 * Holds an optional serializable audio bitrate, which can be set directly or through a chained
 * builder.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

@Serializable
data class StreamingAudioSettings(
    val bitrate: Int? = null
) {
    class Builder {
        /**
         * Stays null unless withBitrate runs, so build then yields a null bitrate.
         */
        private var bitrate: Int? = null

        fun withBitrate(value: Int) = apply {
            bitrate = value
        }

        fun build(): StreamingAudioSettings {
            return StreamingAudioSettings(bitrate = bitrate)
        }
    }
}
