package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Controls the height value of the camera
 * @param height Desired height value (in pixels).
 */
@Serializable
data class Height(
    var height: Int? = null,
) : Update<Height>
