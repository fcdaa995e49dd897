package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

/**
 * Settings for updating a live stream.
 *
 * @param layout Optional layout configuration.
 */
@Serializable
data class StreamingUpdateSettings(
    val layout: StreamingLayout? = null,
) {
    /**
     * Builder for [StreamingUpdateSettings].
     */
    class Builder {
        /**
         * Stays null unless withLayout is called. A repeat call replaces the value, and no method
         * clears it.
         */
        private var layout: StreamingLayout? = null

        fun withLayout(value: StreamingLayout): Builder {
            layout = value
            return this
        }

        fun build(): StreamingUpdateSettings {
            return StreamingUpdateSettings(layout)
        }
    }
}
