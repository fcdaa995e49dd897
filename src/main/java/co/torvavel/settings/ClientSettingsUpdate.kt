/*
 * Describes a partial change to client settings, serialized under the keys inputs and publishing.
 * Each part is an Update written through UpdateSerializer and defaults to null, so a change may
 * name either part, both or neither.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientSettingsUpdate(
    @SerialName("inputs")
    @Serializable(with = UpdateSerializer::class)
    val inputSettings: Update<InputSettingsUpdate>? = null,
    @SerialName("publishing")
    @Serializable(with = UpdateSerializer::class)
    val publishingSettings: Update<PublishingSettingsUpdate>? = null,
) {
    /**
     * Starts with both parts null. Each with method overwrites one part and returns the same
     * builder for chaining, so a repeated call keeps only the last value. build copies whatever is
     * set at that moment.
     */
    class Builder {
        private var inputSettings: Update<InputSettingsUpdate>? = null
        private var publishingSettings: Update<PublishingSettingsUpdate>? = null

        fun build(): ClientSettingsUpdate {
            return ClientSettingsUpdate(inputSettings, publishingSettings)
        }

        fun withInputSettings(value: Update<InputSettingsUpdate>): Builder {
            inputSettings = value
            return this
        }

        fun withPublishingSettings(value: Update<PublishingSettingsUpdate>): Builder {
            publishingSettings = value
            return this
        }
    }
}
