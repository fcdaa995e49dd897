/*
 * Carries one network statistics value and reports it to a listener's onNetworkStatsUpdated
 * callback.
 */
package co.torvavel

import co.torvavel.model.NetworkStats

internal class NetworkStatsNotifier(private val stats: NetworkStats) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onNetworkStatsUpdated(stats)
  }
}
