/*
 * Defines the three allowed maximum-quality levels for received video, serialized by constant
 * name.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
enum class VideoReceiveSettingsMaxQuality() {
    low,
    medium,
    high
}
