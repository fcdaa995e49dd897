/*
 * Holds a client's complete input and publishing settings as one serializable value.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ClientSettings(
    val inputSettings: InputSettings,
    val publishingSettings: PublishingSettings
)
