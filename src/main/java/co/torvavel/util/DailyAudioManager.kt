package co.torvavel.util

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import co.torvavel.CallClient
import co.torvavel.model.AudioDeviceType

open class DailyAudioManager(appContext: Context) {
    private val TAG = "DailyAudioManager"

    private val audioManager: AudioManager?
    private val audioDeviceCallback: AudioDeviceCallback?

    init {
        // AudioDeviceCallback needs API 23. Below that both fields are null, routing calls do
        // nothing, and getAudioDevice returns a fixed message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager =
                appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            
            audioDeviceCallback = object : AudioDeviceCallback() {
                override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
                    onDevicesChanged()
                }
                
                override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
                    onDevicesChanged()
                }
            }
            
            // A null handler delivers callbacks on the main thread.
            audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
        } else {
            audioManager = null
            audioDeviceCallback = null
        }
    }
    
    private var preferredAudioDevice: AudioDeviceType? = null
    private val activeClients = HashSet<CallClient>()

    /**
     * Checks if the preferred audio route is currently available
     * False if:
     * - It has not been set
     * - It is set to wired and a headset is flagged as unplugged
     * - It is set to bluetooth and a bluetooth connection is flagged as missing
     */
    fun isThePreferredAudioDeviceAvailable(
        isBluetoothPlugged: Boolean,
        isHeadSetPlugged: Boolean
    ): Boolean {
        // EARPIECE and SPEAKERPHONE count as always available; only BLUETOOTH and WIRED depend on
        // what is plugged in.
        val isAvailable = when (preferredAudioDevice) {
            null -> false
            AudioDeviceType.BLUETOOTH -> isBluetoothPlugged
            AudioDeviceType.WIRED -> isHeadSetPlugged
            else -> true
        }
        Log.d(
            TAG,
            "isThePreferredAudioDeviceAvailable(preferredAudioDevice=$preferredAudioDevice, isAvailable=$isAvailable)"
        )
        return isAvailable
    }

    /**
     * Restore to use the default audio route
     */
    fun restoreToDefaultAudioRoute() {
        // The route is changed only when a preference was actually set.
        if (preferredAudioDevice != null) {
            preferredAudioDevice = null
            configureDefaultAudioRoute()
        }
    }

    /**
     * Called when audio devices are added or removed (eg. a Bluetooth plugged or unplugged)
     */
    open fun onDevicesChanged() {}
    
    fun configureDefaultAudioRoute() {
        if (audioManager == null) {
            return
        }
        // Bluetooth and headset presence is judged from input and output devices, so output-only
        // headphones and A2DP devices count too.
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL)
        
        val isBluetoothPlugged = devices.any {
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
        }

        val isHeadSetPlugged = devices.any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
        }

        if (isThePreferredAudioDeviceAvailable(isBluetoothPlugged, isHeadSetPlugged)) {
            // Re-applies the preference through its enum name; setAudioDevice parses it back to
            // the same value.
            setAudioDevice(preferredAudioDevice.toString())
        } else if (isBluetoothPlugged) {
            Log.d(TAG, "configureDefaultAudioRoute, isBluetoothPlugged: $isBluetoothPlugged")
            setBluetoothSco(true)
            audioManager.isSpeakerphoneOn = false
        } else {
            Log.d(TAG, "configureDefaultAudioRoute, isHeadSetPlugged: $isHeadSetPlugged")
            setBluetoothSco(false)
            audioManager.isSpeakerphoneOn = !isHeadSetPlugged
        }
    }

    /**
     * Sets the audio mode to MODE_IN_COMMUNICATION for the first active client
     * Sets the decided route according to the available devices. If the preferredAudioDevice is available,
     * then give it priority. If not available, use a predefined order:
     * Bluetooth connected devices -> Headset -> Phone's internal speaker
     */
    fun clientInActiveCall(client: CallClient) {

        // Mode and routing are set only for the first client; later clients join the existing
        // setup.
        if (activeClients.isEmpty()) {
             audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
            configureDefaultAudioRoute()
        }
        activeClients.add(client)
    }

    /**
     * Sets the audio mode to MODE_NORMAL when there is no more clients in an active call.
     * Disables bluetooth sco
     * Turns the speakerphone off
     */
    @Suppress("DEPRECATION")
    fun clientEndActiveCall(client: CallClient) {
        // With no active clients, ending a call leaves the audio mode and route untouched.
        if (activeClients.isEmpty()) {
            return
        }

        activeClients.remove(client)

        // Audio is reset only when the last client ends. Ending a client that is not in the set
        // resets nothing while others remain.
        if (activeClients.isEmpty()) {
            audioManager?.mode = AudioManager.MODE_NORMAL
            setBluetoothSco(false)
            audioManager?.isSpeakerphoneOn = false
        }
    }

    /**
     * Set the audio route.
     *
     * Set a preferred audio route and configure the route.
     */
    fun setAudioDevice(deviceId: String) {
        Log.d(TAG, "setAudioDevice(audioDeviceType=$deviceId)")
        // valueOf throws IllegalArgumentException for a name outside AudioDeviceType. The
        // preference is stored before routing, so configureDefaultAudioRoute favours it later.
        preferredAudioDevice = AudioDeviceType.valueOf(deviceId)
        when (preferredAudioDevice) {
            AudioDeviceType.WIRED, AudioDeviceType.EARPIECE -> {
                setBluetoothSco(false)
                audioManager?.isSpeakerphoneOn = false
            }
            AudioDeviceType.SPEAKERPHONE -> {
                setBluetoothSco(false)
                audioManager?.isSpeakerphoneOn = true
            }
            AudioDeviceType.BLUETOOTH -> {
                audioManager?.isSpeakerphoneOn = false
                setBluetoothSco(true)
            }
            else -> Log.e(TAG, "Invalid audio device selection")
        }
    }

    /**
     * Reports the current route, not the stored preference. Precedence is SCO, then speakerphone,
     * then wired headset, then earpiece.
     */
    fun getAudioDevice() =
        if (audioManager == null) {
            "Unsupported Android version"
        } else if (audioManager.isBluetoothScoOn) {
            AudioDeviceType.BLUETOOTH.toString()
        } else if (audioManager.isSpeakerphoneOn) {
            AudioDeviceType.SPEAKERPHONE.toString()
        } else {
                val devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL)

                val isHeadSetPlugged = devices.any {
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                }
            if (isHeadSetPlugged) {
                    AudioDeviceType.WIRED.toString()
                } else {
                    AudioDeviceType.EARPIECE.toString()
                }
        }


    fun onDestroy() {
        if (audioManager != null) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback)
        }
    }

    private fun setBluetoothSco(enable: Boolean) {
        // Enabling starts SCO before setting the flag; disabling clears the flag before stopping
        // SCO.
        if (enable) {
            audioManager?.startBluetoothSco()
            audioManager?.isBluetoothScoOn = true
        } else {
            audioManager?.isBluetoothScoOn = false
            audioManager?.stopBluetoothSco()
        }
    }
}
