/*
 * Serializable settings that hold a subscription state, which must be supplied because it has no
 * default.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
data class AudioSubscriptionSettings(val subscriptionState: SubscriptionState)
