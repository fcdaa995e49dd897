/*
 * Serializable three-level threshold; each constant has an explicit lowercase wire name, such as
 * "very-low".
 */
package co.torvavel.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Threshold {
    @SerialName("good")
    Good,

    @SerialName("low")
    Low,

    @SerialName("very-low")
    VeryLow
}
