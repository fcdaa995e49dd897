/*
 * Serializable enum of the maximum video quality levels: low, medium and high.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
enum class VideoMaxQuality {
    low,
    medium,
    high,
}
