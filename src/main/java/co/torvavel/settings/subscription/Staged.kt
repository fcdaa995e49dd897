package co.torvavel.settings.subscription

import co.torvavel.settings.Update

import kotlinx.serialization.Serializable

/**
 * Holds no state, so one instance can serve every type argument.
 */
@Serializable
class Staged<T> : Update<T>, SubscriptionStateUpdate {
    companion object {
        // Shared instance used regardless of the update's type argument
        internal val INSTANCE = Staged<Any>()
    }
}
