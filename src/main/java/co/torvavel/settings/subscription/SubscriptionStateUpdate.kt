package co.torvavel.settings.subscription

import co.torvavel.settings.Update

public interface SubscriptionStateUpdate {
    public companion object {
        // The shared state instances are untyped, so they are cast to the requested update type.
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        public fun <T : Any> from(value: SubscriptionState): Update<T> = when (value) {
            // Each state maps to one shared instance, so calls for different T return the same
            // object.
            SubscriptionState.subscribed -> Subscribed.INSTANCE
            SubscriptionState.staged -> Staged.INSTANCE
            SubscriptionState.unsubscribed -> Unsubscribed.INSTANCE
        } as Update<T>
    }
}
