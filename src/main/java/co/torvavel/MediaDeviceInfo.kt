/*
 * Holds one media device's identifiers, kind and label as a serializable record with mutable
 * fields.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
class MediaDeviceInfo(
    var deviceId: String,
    var groupId: String,
    var kind: String,
    var label: String,
) {
    companion object {
        val TAG = "MediaDeviceInfo"
    }
}
