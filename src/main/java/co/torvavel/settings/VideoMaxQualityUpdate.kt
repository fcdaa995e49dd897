/*
 * Three serializable quality tiers; by default kotlinx serializes each under its lowercase
 * constant name.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
enum class VideoMaxQualityUpdate: Update<VideoMaxQualityUpdate> {
    low,
    medium,
    high
}
