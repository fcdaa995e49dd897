/*
 * Holds a serializable set of optional changes to video subscription settings, where each field
 * stays null unless a caller sets it. The nested Builder gathers values through chainable setters
 * that change its own fields, and build copies them into a new update.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Changes to apply to video subscription settings.
 */
@Serializable
public data class VideoSubscriptionSettingsUpdate(
    val subscriptionState: Update<SubscriptionState>? = null,
    val receiveSettings: Update<VideoReceiveSettingsUpdate>? = null,
) : Update<VideoSubscriptionSettingsUpdate> {

    @Suppress("Unused") /* This is part of the public SDK */
    public class Builder {
        public var subscriptionState: Update<SubscriptionState>? = null
        public var receiveSettings: Update<VideoReceiveSettingsUpdate>? = null

        /**
         * Can be called more than once, and each call returns a separate instance holding the
         * builder's fields as they are at that moment.
         */
        public fun build(): VideoSubscriptionSettingsUpdate {
            return VideoSubscriptionSettingsUpdate(
                subscriptionState = subscriptionState,
                receiveSettings = receiveSettings,
            )
        }

        /**
         * Turns the flag into a new Subscribed or Unsubscribed update, so false gives
         * Unsubscribed(), then hands it to the overload below.
         */
        public fun withSubscriptionState(subscribed: Boolean): Builder {
            val update: Update<SubscriptionState> =
                if (subscribed) Subscribed()
                else Unsubscribed()
            return withSubscriptionState(update)
        }

        public fun withSubscriptionState(
            value: Update<SubscriptionState>,
        ): Builder {
            subscriptionState = value
            return this
        }

        public fun withReceiveSettings(
            value: Update<VideoReceiveSettingsUpdate>,
        ): Builder {
            receiveSettings = value
            return this
        }
    }
}
