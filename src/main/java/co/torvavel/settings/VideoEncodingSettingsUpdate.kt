/*
 * Serializable set of optional video encoding changes (bitrate cap, framerate cap, resolution
 * downscale), each wrapped in Update and null when absent. The nested Builder holds the same three
 * fields, and build passes them positionally to the constructor.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingSettingsUpdate(
    val maxBitrate: Update<BitRate>? = null,
    val maxFramerate: Update<FrameRate>? = null,
    val scaleResolutionDownBy: Update<Scale>? = null
): Update<VideoEncodingSettingsUpdate> {
    /**
     * Setters return the builder itself, so calls chain in any order, and a field never set
     * reaches build as null.
     */
    class Builder {
        private var maxBitrate: Update<BitRate>? = null
        private var maxFramerate: Update<FrameRate>? = null
        private var scaleResolutionDownBy: Update<Scale>? = null

        fun build() =
            VideoEncodingSettingsUpdate(
                maxBitrate,
                maxFramerate,
                scaleResolutionDownBy
            )

        fun withMaxBitrate(value: Update<BitRate>): Builder = apply {
            this.maxBitrate = value
        }

        fun withMaxFramerate(value: Update<FrameRate>): Builder = apply {
            this.maxFramerate = value
        }

        fun withScaleResolutionDownBy(value: Update<Scale>): Builder = apply {
            this.scaleResolutionDownBy = value
        }
    }
}
