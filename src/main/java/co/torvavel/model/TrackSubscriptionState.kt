/*
 * Serializable track subscription states, written using the constant names subscribed, staged and
 * unsubscribed.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
enum class TrackSubscriptionState {
    subscribed, staged, unsubscribed
}
