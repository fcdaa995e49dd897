/*
 * Full client settings snapshot; neither section has a default, so decoding requires both to be
 * present.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class ClientSettings(
    val inputSettings: InputSettings,
    val publishingSettings: PublishingSettings
)
