/*
 * Routes call audio between Bluetooth SCO, wired headsets and the speakerphone, and re-checks the
 * route whenever the system reports audio devices added or removed. startManagingAudio sets
 * communication mode, applies the route once, then registers this object as the device callback.
 * stopManagingAudio undoes this by restoring normal mode, unregistering, and turning off SCO and
 * the speaker.
 */
package co.torvavel

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.Log

class DailyAudioManager(
        appContext: Context): AudioDeviceCallback() {

    val logTag = "DailyAudioManager"

    private var audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
        configureDefaultAudioRoute()
    }

    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
        configureDefaultAudioRoute()
    }

    fun toogleBluetooth(enable: Boolean) {
        // Enabling starts SCO before routing to it, and disabling stops routing before stopping
        // SCO.
        if (enable) {
            audioManager.startBluetoothSco()
            audioManager.isBluetoothScoOn = true
        } else {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    fun configureDefaultAudioRoute() {
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL)
        // A device of either SCO or A2DP type counts as Bluetooth, so an A2DP-only device still
        // turns SCO on.
        val isBluetoothPlugged = devices.any { it.type in intArrayOf(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) }
        Log.d(logTag, "configureDefaultAudioRoute, isBluetoothPlugged: $isBluetoothPlugged")
        if (!isBluetoothPlugged) {
            toogleBluetooth(false)
            val isHeadSetPlugged = devices.any { it.type in intArrayOf(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES) }
            Log.d(logTag, "configureDefaultAudioRoute, isHeadSetPlugged: $isHeadSetPlugged")
            // The speaker is on only when neither Bluetooth nor a wired headset or headphones is
            // connected.
            audioManager.isSpeakerphoneOn = !isHeadSetPlugged
        } else {
            toogleBluetooth(true)
            audioManager.isSpeakerphoneOn = false
        }
    }

    fun startManagingAudio() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        configureDefaultAudioRoute()
        // A null handler means callbacks run on the main looper's thread.
        audioManager.registerAudioDeviceCallback(this, null)
    }

    fun stopManagingAudio() {
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.unregisterAudioDeviceCallback(this)
        toogleBluetooth(false)
        audioManager.isSpeakerphoneOn = false
    }

}
