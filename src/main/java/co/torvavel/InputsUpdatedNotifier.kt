/*
 * Carries one set of input settings and reports it through a listener's onInputsUpdated callback.
 */
package co.torvavel

import co.torvavel.settings.InputSettings

internal class InputsUpdatedNotifier(private val settings: InputSettings) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onInputsUpdated(settings)
  }
}
