/*
 * Serializable payload of optional client settings sections, each encoded through
 * UpdateSerializer; absent sections decode to null through their defaults.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class ClientSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val inputSettings: Update<InputSettingsUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val publishingSettings: Update<PublishingSettingsUpdate>? = null,
)
