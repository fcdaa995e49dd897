/*
 * Carries one set of publishing settings and reports it through a listener's onPublishingUpdated
 * callback.
 */
package co.torvavel

import co.torvavel.settings.PublishingSettings

internal class PublishingUpdatedNotifier(private val settings: PublishingSettings) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onPublishingUpdated(settings)
  }
}
