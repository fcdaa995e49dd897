/*
 * Holds a map from participant ID to subscription settings and delivers the whole map to a
 * listener's onSubscriptionsUpdated callback.
 */
package co.torvavel

import co.torvavel.model.ParticipantId
import co.torvavel.settings.subscription.SubscriptionSettings

internal class SubscriptionsNotifier(private val subscriptions: Map<ParticipantId, SubscriptionSettings>) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onSubscriptionsUpdated(subscriptions)
  }
}
