/*
 * Represents a possible update to received-video settings, where maxQuality defaults to null. The
 * Builder holds a mutable value that build() copies into a new update.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import co.torvavel.settings.VideoMaxQualityUpdate
import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class VideoReceiveSettingsUpdate(
    val maxQuality: @Serializable(with = UpdateSerializer::class) Update<VideoMaxQualityUpdate>? = null
): Update<VideoReceiveSettingsUpdate> {

    class Builder {

        /**
         * Returns this builder, so calls can be chained.
         */
        fun withMaxQuality(value: Update<VideoMaxQualityUpdate>) = apply { this.maxQuality = value }

        fun build(): VideoReceiveSettingsUpdate {
            return VideoReceiveSettingsUpdate(
                maxQuality
            )
        }

        /**
         * Starts as null, so build() without withMaxQuality gives a null maxQuality.
         */
        var maxQuality: Update<VideoMaxQualityUpdate>? = null
    }
}
