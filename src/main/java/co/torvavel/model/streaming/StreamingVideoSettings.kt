/*
 * Holds optional video output parameters for a live stream: size, frame rate, background colour
 * and bitrate. A mutable Builder gathers values through chained setters, and build() creates a new
 * instance from them.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

/**
 * Video output settings for a live stream.
 */
@Serializable
data class StreamingVideoSettings(
    val width: Int? = null,
    val height: Int? = null,
    val fps: Int? = null,
    val backgroundColor: String? = null,
    val bitrate: Int? = null,
) {
    /**
     * Builder for [StreamingVideoSettings].
     */
    class Builder {
        /**
         * Every builder field starts as null, so any value whose setter is never called stays null
         * in the built settings.
         */
        private var width: Int? = null
        private var height: Int? = null
        private var fps: Int? = null
        private var backgroundColor: String? = null
        private var bitrate: Int? = null

        fun withWidth(value: Int): Builder {
            width = value
            return this
        }

        fun withHeight(value: Int): Builder {
            height = value
            return this
        }

        fun withFps(value: Int): Builder {
            fps = value
            return this
        }

        fun withBackgroundColor(value: String): Builder {
            backgroundColor = value
            return this
        }

        fun withBitrate(value: Int): Builder {
            bitrate = value
            return this
        }

        fun build(): StreamingVideoSettings {
            // The arguments are passed by position, so they must keep the constructor's order;
            // swapping width and height would still compile because both are Int.
            return StreamingVideoSettings(width, height, fps, backgroundColor, bitrate)
        }
    }
}
