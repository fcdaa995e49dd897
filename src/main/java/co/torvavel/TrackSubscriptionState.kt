/*
 * Serializable enum listing the subscribed, staged and unsubscribed track states.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
enum class TrackSubscriptionState {
    subscribed, staged, unsubscribed
}
