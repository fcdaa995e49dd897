/*
 * Models video background processing as one of two serializable variants, an image path or a blur
 * strength.
 */
package co.torvavel.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Each encoded object names its variant under "processor" rather than the default "type" key.
 */
@Serializable
@JsonClassDiscriminator("processor")
sealed class DailyVideoProcessorConstraint {
    /**
     * Data class containing path to image.
     */
    @Serializable
    @SerialName("backgroundImage")
    data class BackgroundImage(val path: String) : DailyVideoProcessorConstraint()
    /**
     * Data class containing strength.
     */
    @Serializable
    @SerialName("backgroundBlur")
    data class BackgroundBlur(val strength: Double) : DailyVideoProcessorConstraint()
}
