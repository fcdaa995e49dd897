/*
 * Builds a list of browser-style media device records, each with a kind string from DeviceKind, an
 * empty group id and an English label. Audio entries are derived from the types of AudioManager's
 * current inputs and outputs, so there is one entry per device category rather than per physical
 * device. Camera entries come from an enumerator chosen once, at construction. Below API 23 the
 * audio manager is null and enumerateDevices returns an empty list, with no cameras either.
 */
package co.torvavel.util

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import co.torvavel.model.AudioDeviceType
import co.torvavel.model.MediaDeviceInfo
import co.torvavel.webrtc.Camera1Enumerator
import co.torvavel.webrtc.Camera2Enumerator
import co.torvavel.webrtc.CameraEnumerator

class DailyWebRTCDevicesManager(appContext: Context) {

    /**
     * The kind strings match the values of MediaDeviceInfo.kind in the web media devices API.
     */
    enum class DeviceKind(val kind: String) {
        VIDEO_INPUT("videoinput"),
        AUDIO_INPUT("audioinput"),
        AUDIO_OUTPUT("audiooutput")
    }

    private val context: Context = appContext
    private val logTag = "WebRTCDevicesManager"
    /**
     * This is initialized during construction and reads context, so it must stay declared after
     * context or createCameraEnumerator would see an uninitialized field.
     */
    private val cameraEnumerator: CameraEnumerator = createCameraEnumerator()
    /**
     * AudioManager.getDevices needs API 23, so enumerateDevices dereferences this only behind the
     * same version check, which is why the !! below holds.
     */
    val audioManager: AudioManager? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    } else {
        null
    }

    fun enumerateDevices(): List<MediaDeviceInfo> {
        val devices = mutableListOf<MediaDeviceInfo>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val inputDevices = audioManager!!.getDevices(AudioManager.GET_DEVICES_INPUTS)

            // On API 23 and up a speakerphone microphone is listed whatever inputs exist.
            devices.add(
                MediaDeviceInfo(
                    deviceId = AudioDeviceType.SPEAKERPHONE.toString(),
                    groupId = "",
                    kind = DeviceKind.AUDIO_INPUT.kind,
                    label = "Built-in Speaker Microphone"
                )
            )

            // A wired headset input replaces the built-in microphone entry, so the list has WIRED
            // or EARPIECE, never both; with a headset and no Bluetooth the inputs are SPEAKERPHONE
            // and WIRED.
            if (inputDevices.any { it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET }) {
                devices.add(
                    MediaDeviceInfo(
                        deviceId  = AudioDeviceType.WIRED.toString(),
                        groupId = "",
                        kind = DeviceKind.AUDIO_INPUT.kind,
                        label = "Wired Microphone"
                    )
                )
            } else {
                devices.add(
                    MediaDeviceInfo(
                        deviceId = AudioDeviceType.EARPIECE.toString(),
                        groupId = "",
                        kind = DeviceKind.AUDIO_INPUT.kind,
                        label = "Built-in Microphone"
                    )
                )
            }

            // Only SCO counts for input, since A2DP is an output-only Bluetooth profile.
            if (inputDevices.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }) {
                devices.add(
                    MediaDeviceInfo(
                        deviceId = AudioDeviceType.BLUETOOTH.toString(),
                        groupId = "",
                        kind = DeviceKind.AUDIO_INPUT.kind,
                        label = "Bluetooth Microphone"
                    )
                )
            }

            val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

            devices.add(
                MediaDeviceInfo(
                    deviceId = AudioDeviceType.SPEAKERPHONE.toString(),
                    groupId = "",
                    kind = DeviceKind.AUDIO_OUTPUT.kind,
                    label = "Speakerphone"
                )
            )

            // Headset or headphones both count as wired output and, as with inputs, replace the
            // earpiece entry.
            if (outputDevices.any {
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                            it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                }) {
                devices.add(
                    MediaDeviceInfo(
                        deviceId = AudioDeviceType.WIRED.toString(),
                        groupId = "",
                        kind = DeviceKind.AUDIO_OUTPUT.kind,
                        label = "Wired headset"
                    )
                )
            } else {
                devices.add(
                    MediaDeviceInfo(
                        deviceId = AudioDeviceType.EARPIECE.toString(),
                        groupId = "",
                        kind = DeviceKind.AUDIO_OUTPUT.kind,
                        label = "Phone earpiece"
                    )
                )
            }

            // A2DP counts here too, so a media-only Bluetooth speaker still yields a BLUETOOTH
            // output.
            if (outputDevices.any {
                    it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                }) {
                devices.add(
                    MediaDeviceInfo(
                        deviceId = AudioDeviceType.BLUETOOTH.toString(),
                        groupId = "",
                        kind = DeviceKind.AUDIO_OUTPUT.kind,
                        label = "Bluetooth speaker"
                    )
                )
            }

            // Camera errors are logged and swallowed, so the audio entries and any cameras added
            // before the failure are still returned.
            try {
                for (name in cameraEnumerator.deviceNames) {
                    // Front facing is checked first, so a camera reporting both directions is
                    // labeled front, and one reporting neither is labeled external.
                    val label = if (cameraEnumerator.isFrontFacing(name)) {
                        "Front Camera"
                    } else if (cameraEnumerator.isBackFacing(name)) {
                        "Back Camera"
                    } else {
                        "External Camera"
                    }
                    // The enumerator's device name becomes the id, unlike audio entries, which use
                    // an AudioDeviceType name.
                    devices.add(
                        MediaDeviceInfo(
                            deviceId = name,
                            groupId = "",
                            kind = DeviceKind.VIDEO_INPUT.kind,
                            label = label
                        )
                    )
                }
            } catch (e: Exception) {
                Log.e(logTag, "Enumerate camera exception.", e)
            }
        }

        return devices
    }

    /**
     * Camera2 is used where the device supports it, and Camera1 otherwise.
     */
    private fun createCameraEnumerator(): CameraEnumerator {
        return if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator(context)
        } else {
            Camera1Enumerator()
        }
    }
}
