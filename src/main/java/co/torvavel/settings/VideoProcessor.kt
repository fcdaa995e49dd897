/*
 * Models the video processing choice as a sealed set of three variants (none, background image and
 * background blur), serialized through kotlinx with a "processor" discriminator. Each variant
 * reports through isEnabled whether it is active, and toJson builds an equivalent object by hand
 * from the same name constants.
 */
package co.torvavel.settings

import co.torvavel.util.CustomJsonSerialize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@JsonClassDiscriminator("processor")
@Serializable
sealed class VideoProcessor : Update<VideoProcessor>, CustomJsonSerialize {
    internal abstract val isEnabled: Boolean

    @Serializable
    @SerialName(NAME_NONE)
    object None : VideoProcessor() {
        override val isEnabled: Boolean
            get() {
                return false
            }

        override fun toString(): String {
            return "VideoProcessor.None"
        }
    }

    @Serializable
    @SerialName(NAME_BACKGROUND_IMAGE)
    data class BackgroundImage(val path: String) : VideoProcessor() {
        /**
         * Not a constructor parameter, so it stays true unless a decoded JSON object carries an
         * "isEnabled" key.
         */
        @SerialName("isEnabled")
        private val enabled: Boolean = true
        override val isEnabled: Boolean
            get() {
                return enabled
            }
    }

    @Serializable
    @SerialName(NAME_BACKGROUND_BLUR)
    data class BackgroundBlur(val strength: Double) : VideoProcessor() {
        @SerialName("isEnabled")
        private val enabled: Boolean = true
        override val isEnabled: Boolean
            get() {
                return enabled
            }
    }

    /**
     * Writes the discriminator plus only the active variant's field; for example
     * BackgroundBlur(0.5) gives {"processor":"background-blur","strength":0.5}, and listOfNotNull
     * drops the null entries from the other branches.
     */
    override fun toJson(): JsonObject =
        listOfNotNull(
            "processor" to when (this) {
                None -> JsonPrimitive(NAME_NONE)
                is BackgroundImage -> JsonPrimitive(NAME_BACKGROUND_IMAGE)
                is BackgroundBlur -> JsonPrimitive(NAME_BACKGROUND_BLUR)
            },
            if (this is BackgroundImage) {
                "path" to JsonPrimitive(path)
            } else {
                null
            },
            if (this is BackgroundBlur) {
                "strength" to JsonPrimitive(strength)
            } else {
                null
            },
        ).toMap().let {
            JsonObject(it)
        }

    companion object {
        /**
         * Shared by the SerialName annotations and toJson, so both paths emit identical
         * discriminator values.
         */
        const val NAME_NONE = "none"
        const val NAME_BACKGROUND_IMAGE = "background-image"
        const val NAME_BACKGROUND_BLUR = "background-blur"
    }
}
