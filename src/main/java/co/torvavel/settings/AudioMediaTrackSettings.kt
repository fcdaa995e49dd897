/*
 * Serializable audio track settings whose only field, a device id, defaults to null.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class AudioMediaTrackSettings(val deviceId: String? = null)
