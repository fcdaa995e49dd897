/*
 * Drives one scripted call from onCreate. Each step starts inside the completion callback of the
 * step before it, so join, enabling inputs, sending the message and leaving always run in that
 * order. The listener only logs, and it is added before join, so it is already registered when the
 * first call events can arrive. onDestroy releases the client at whatever point the chain has
 * reached.
 */
package co.torvavel.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import co.torvavel.CallClient
import co.torvavel.CallClientListener
import co.torvavel.model.CallState
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.Recipient
import co.torvavel.settings.InputSettings

/**
 * Joins the call at the URL it is given, turns the camera and microphone on, sends an app message
 * and leaves, logging what its listener hears.
 */
class ExampleActivity : Activity() {
    /**
     * Assigned in onCreate; onDestroy reads it, so onCreate must have run first.
     */
    private lateinit var client: CallClient

    private val listener = object : CallClientListener {
        override fun onCallStateUpdated(state: CallState) {
            Log.i(TAG, "call state: $state")
        }

        // Logs only the enabled flags of the camera and microphone, not the rest of the settings.
        override fun onInputsUpdated(inputSettings: InputSettings) {
            Log.i(TAG, "inputs: camera on=${inputSettings.camera.isEnabled}, microphone on=${inputSettings.microphone.isEnabled}")
        }

        override fun onParticipantJoined(participant: Participant) {
            Log.i(TAG, "participant joined: ${participant.id}")
        }

        override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) {
            Log.i(TAG, "participant left: ${participant.id} ($reason)")
        }

        override fun onAppMessage(message: String, from: ParticipantId) {
            Log.i(TAG, "app message from $from: $message")
        }

        override fun onError(message: String) {
            Log.i(TAG, "error: $message")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a missing extra falls back to DEFAULT_URL; an empty extra is passed to join as it
        // is.
        val url = intent.getStringExtra(EXTRA_URL) ?: DEFAULT_URL
        client = CallClient(applicationContext)
        client.addListener(listener)

        Log.i(TAG, "joining $url")
        client.join(url) { joined ->
            if (joined.isError) {
                Log.i(TAG, "join failed: ${joined.error?.msg}")
                // On failure the chain stops here: no inputs are enabled, no message is sent and
                // leave is never called.
                return@join
            }
            Log.i(TAG, "joined room ${joined.success?.callConfig?.roomName}")
            // The result of this request is not checked, so the message is sent whether or not
            // enabling worked.
            client.setInputsEnabled(camera = true, microphone = true) {
                client.sendAppMessage("""{"hello":"from the example"}""", Recipient.All) { sent ->
                    Log.i(TAG, "app message sent: ${!sent.isError}")
                    // Leave runs once the send completes, whether it succeeded or failed.
                    client.leave()
                }
            }
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy, whether or not the call was left.
        client.release()
        super.onDestroy()
    }

    companion object {
        /**
         * ExampleHost prints only log lines that contain this tag, so changing it hides the
         * activity's output there.
         */
        const val TAG = "ExampleActivity"
        const val EXTRA_URL = "url"
        const val DEFAULT_URL = "https://calls.example.test/hello"
    }
}
