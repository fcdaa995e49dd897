/*
 * Serializable Update holding an optional frame rate, which stays null unless given.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class FrameRate(
    var frameRate: Float? = null
) : Update<FrameRate>
