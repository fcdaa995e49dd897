/*
 * Serializable camera facing choices, whose lowercase names serve as the serialized values.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
enum class FacingMode {
    user,
    environment
}
