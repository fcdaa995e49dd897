/*
 * Serializable holder for an optional frame rate update value.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class FrameRate(var frameRate: Int? = null): Update<FrameRate>
