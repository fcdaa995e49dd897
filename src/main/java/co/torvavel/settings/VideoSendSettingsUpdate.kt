/*
 * Holds an optional update for each of four video send settings, with every field nullable and
 * defaulting to null, and implements Update for itself. The nested Builder collects the same four
 * values through chainable setters, and build copies them into a new immutable instance.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

// Video send settings for the call.
@Serializable
data class VideoSendSettingsUpdate(
    val maxQuality: Update<VideoMaxQualityUpdate>? = null,

    val encodings: Update<VideoEncodingsSettingsUpdate>? = null,

    val preferredCodec: Update<CodecNameUpdate>? = null,

    // Allow adaptive layers.
    val allowAdaptiveLayers: Update<StateBoolean>? = null
) : Update<VideoSendSettingsUpdate> {

    /**
     * Each with method stores its value and returns this same Builder, so calls chain; fields
     * never set stay null in the result.
     */
    class Builder {
        var maxQuality: Update<VideoMaxQualityUpdate>? = null
        var encodings: Update<VideoEncodingsSettingsUpdate>? = null
        var preferredCodec: Update<CodecNameUpdate>? = null
        var allowAdaptiveLayers: Update<StateBoolean>? = null

        /**
         * Every call makes a new instance from the current values, so later with calls do not
         * change earlier results.
         */
        fun build(): VideoSendSettingsUpdate = VideoSendSettingsUpdate(
            maxQuality,
            encodings,
            preferredCodec,
            allowAdaptiveLayers
        )

        fun withMaxQuality(value: Update<VideoMaxQualityUpdate>): Builder {
            this.maxQuality = value
            return this
        }

        fun withEncodings(value: Update<VideoEncodingsSettingsUpdate>): Builder {
            this.encodings = value
            return this
        }

        fun withPreferredCodec(value: Update<CodecNameUpdate>): Builder {
            this.preferredCodec = value
            return this
        }

        fun withAllowAdaptiveLayers(value: Update<StateBoolean>): Builder {
            this.allowAdaptiveLayers = value
            return this
        }
    }

    /**
     * StringBuilder.append writes null for unset fields, for example "maxQuality=null".
     */
    override fun toString(): String {
        return StringBuilder("VideoSendSettingsUpdate(")
            .append("maxQuality=").append(maxQuality)
            .append(", encodings=").append(encodings)
            .append(", preferredCodec=").append(preferredCodec)
            .append(", allowAdaptiveLayers=").append(allowAdaptiveLayers)
            .append(')')
            .toString()
    }
}
