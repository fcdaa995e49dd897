/*
 * Holds a map from each subscription profile to its media subscription settings and passes the
 * whole map to a listener's onSubscriptionProfilesUpdated callback.
 */
package co.torvavel

import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile

internal class SubscriptionProfilesNotifier(private val profiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onSubscriptionProfilesUpdated(profiles)
  }
}
