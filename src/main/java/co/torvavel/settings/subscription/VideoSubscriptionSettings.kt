/*
 * Serializable snapshot pairing a subscription state with its video receive settings.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
public data class VideoSubscriptionSettings(
    val subscriptionState: SubscriptionState,
    val receiveSettings: VideoReceiveSettings,
)
