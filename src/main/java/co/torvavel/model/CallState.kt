/*
 * Serializable enum of five call states; kotlinx serializes each by its lowercase constant name.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public enum class CallState {
    initialized,
    joining,
    joined,
    leaving,
    left
}
