/*
 * Holds a snapshot of available devices and hands it to a listener's onAvailableDevicesUpdated
 * callback.
 */
package co.torvavel

import co.torvavel.model.AvailableDevices

internal class AvailableDevicesNotifier(private val devices: AvailableDevices) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onAvailableDevicesUpdated(devices)
  }
}
