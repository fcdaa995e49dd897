/*
 * Serializable update whose subscription-state update is optional and null when unset; Builder
 * collects it, and build() wraps the current value.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class AudioSubscriptionSettingsUpdate(
    val subscriptionState: Update<SubscriptionState>? = null
) : Update<AudioSubscriptionSettingsUpdate> {
    class Builder {
        var subscriptionState: Update<SubscriptionState>? = null

        fun withSubscriptionState(value: Update<SubscriptionState>): Builder {
            subscriptionState = value
            return this
        }

        /**
         * Maps true to Subscribed() and false to Unsubscribed(), then passes it to the Update
         * overload.
         */
        fun withSubscriptionState(subscribed: Boolean): Builder =
            withSubscriptionState(if (subscribed) Subscribed() else Unsubscribed())

        fun build() = AudioSubscriptionSettingsUpdate(subscriptionState)
    }
}
