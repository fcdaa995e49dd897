/*
 * Groups optional video, audio, duration and layout settings into one serializable value. The
 * nested builder gathers settings through chained with-calls that each return the builder, and
 * build then creates the data class.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

@Serializable
data class StreamingSettings(
    val video: StreamingVideoSettings? = null,
    val audio: StreamingAudioSettings? = null,
    val maxDuration: Int? = null,
    val layout: StreamingLayout? = null
) {
    class Builder {
        private var video: StreamingVideoSettings? = null
        private var audio: StreamingAudioSettings? = null
        private var layout: StreamingLayout? = null

        fun withVideo(value: StreamingVideoSettings) = apply {
            video = value
        }

        fun withAudio(value: StreamingAudioSettings) = apply {
            audio = value
        }

        fun withLayout(value: StreamingLayout) = apply {
            layout = value
        }

        /**
         * Only video, audio and layout are passed here, so maxDuration keeps its default null in
         * every instance this builder creates.
         */
        fun build(): StreamingSettings {
            return StreamingSettings(
                video = video,
                audio = audio,
                layout = layout
            )
        }
    }
}
