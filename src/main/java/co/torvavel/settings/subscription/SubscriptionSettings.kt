/*
 * Serializable pairing of a subscription profile with its media subscription settings.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionSettings(
    val profile: SubscriptionProfile,
    val media: MediaSubscriptionSettings
)
