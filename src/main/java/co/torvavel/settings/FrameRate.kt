/*
 * Update holding a mutable optional frame rate, which decodes to null when the field is absent.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class FrameRate(
    var frameRate: Int? = null
) : Update<FrameRate>
