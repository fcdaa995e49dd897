/*
 * Enumerates the call lifecycle states, which serialize by name; new carries an explicit serial
 * name identical to its constant name.
 */
package co.torvavel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Call state constants
 * */
@Serializable
enum class CallState {
    @SerialName("new")
    new,
    joining,
    joined,
    leaving,
    left,
}
