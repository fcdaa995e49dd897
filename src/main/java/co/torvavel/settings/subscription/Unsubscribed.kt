/*
 * A field-less update that is also a SubscriptionStateUpdate; SubscriptionStateUpdate.from casts
 * its one shared Any-typed instance to any update type.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
public class Unsubscribed<T> : Update<T>, SubscriptionStateUpdate {
    public companion object {
        internal val INSTANCE: Unsubscribed<Any> = Unsubscribed()
    }
}
