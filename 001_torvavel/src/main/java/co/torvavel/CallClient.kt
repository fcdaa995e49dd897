/*
 * Wraps a native call engine: each instance method turns its arguments into JSON, hands them to a
 * native function together with the instance's handle, and decodes the JSON reply into Kotlin
 * types. Events arrive as JSON strings in eventListener, are decoded on the main thread and passed
 * to every registered listener under the instance's lock. The companion object holds camera state
 * shared by all instances: the EGL context, the capture helper thread, the current capturer, and a
 * weak context reference set by the latest constructor. Its @JvmStatic getUserMedia and
 * enumerateDevices build local audio/video tracks and a JSON device list from that shared state. A
 * client is usable only between its constructor and onDestroy, which releases the handle and the
 * shared capturer.
 */
package co.torvavel

import android.content.Context
import android.hardware.camera2.CameraManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.Log
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Capturer
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerationAndroid.CaptureFormat
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.MediaStream
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer

/**
 * Each instance owns one native handle and one listener list; camera state lives in the companion
 * and is shared across instances.
 */
class CallClient(
    appContext: Context,
) {
    val tag: String = "CallClient"
    private val context: Context = appContext

    /**
     * Zero until the constructor stores the result of new, and reset to zero by onDestroy; every
     * native call below passes this value.
     */
    private var nativeHandle: Long = 0
    /**
     * The init block sets this to a synchronized list; the ?. guards turn dispatch, add and remove
     * into no-ops if it is later set to null.
     */
    var listeners: MutableList<CallClientListener>?

    init {
        val options =
            PeerConnectionFactory.InitializationOptions.builder(appContext)
                .createInitializationOptions()
        // The factory must be initialized before getUserMedia can create sources and tracks
        // through a PeerConnectionFactory.
        PeerConnectionFactory.initialize(options)

        // A synchronized list lets add, remove and the snapshot copies in dispatch run from
        // different threads without corrupting it.
        listeners = Collections.synchronizedList(ArrayList<CallClientListener>())

        // runBlocking holds the constructing thread until native setup on Dispatchers.Default
        // finishes, so nativeHandle is set before the constructor returns.
        runBlocking {
            withContext(Dispatchers.Default) {
                // Stored in the companion, so the static camera and device code can reach a
                // context without keeping it alive; the most recently constructed client replaces
                // it.
                contextLeak = WeakReference<Context>(context)
                initialize()
                // new receives this instance and returns the handle used by every later native
                // call; the listener is then registered against that handle.
                nativeHandle = new(this@CallClient)
                nativeAddListener(nativeHandle)
            }
        }
    }

    /**
     * Settings are encoded only when given, otherwise null is passed; a null native reply makes
     * the result null, and a reply that does not fit CallJoinData throws from decodeFromString.
     */
    suspend fun join(
        url: String,
        clientSettings: ClientSettingsUpdate? = null
    ): CallJoinData? = coroutineScope {
        val clientSettingsJson = clientSettings?.let {
            val json = Json.encodeToString(it)
            Log.d(tag, json)
            json
        }

        // Starting async and awaiting it at once suspends the caller while the blocking native
        // join runs on an IO thread.
        val jsonResponse = async(Dispatchers.IO) {
            join(nativeHandle, url, clientSettingsJson)
        }.await()

        jsonResponse?.let {
            Log.d(tag, it)
            Json.decodeFromString<CallJoinData>(it)
        }
    }

    suspend fun updateInputs(inputSettings: Update<InputSettingsUpdate>): InputSettings =
        coroutineScope {
            // The update is encoded through UpdateSerializer wrapped around the settings type's
            // own serializer.
            val json = Json.encodeToString(UpdateSerializer(InputSettingsUpdate.serializer()), inputSettings)
            val jsonResponse = async(Dispatchers.Default) {
                updateInputs(nativeHandle, json)
            }.await()

            Log.d(tag, "Returned inputs: $jsonResponse")
            // ignoreUnknownKeys lets the reply carry fields InputSettings does not declare without
            // failing the decode.
            Json { ignoreUnknownKeys = true }.decodeFromString<InputSettings>(jsonResponse)
        }

    /**
     * Runs the native read on the calling thread and decodes it with the same lenient settings as
     * updateInputs.
     */
    fun inputs(): InputSettings {
        val jsonInputs = nativeInputs(nativeHandle)
        return Json { ignoreUnknownKeys = true }.decodeFromString<InputSettings>(jsonInputs)
    }

    /**
     * Both update objects are encoded with their own wrapped serializers and sent together in one
     * native call.
     */
    suspend fun updatePublishing(
        publishSettings: Update<PublishingSettingsUpdate>,
        inputSettings: Update<InputSettingsUpdate>? = null
    ): PublishingSettings = coroutineScope {
        val publishSettingsJson =
            Json.encodeToString(
                UpdateSerializer(PublishingSettingsUpdate.serializer()),
                publishSettings
            )
        val inputSettingsJson =
            Json.encodeToString(
                UpdateSerializer(InputSettingsUpdate.serializer()),
                inputSettings
            )

        val jsonResponse = async(Dispatchers.Default) {
            updatePublishing(nativeHandle, publishSettingsJson, inputSettingsJson)
        }.await()

        Log.d(tag, "Returned publishing: $jsonResponse")
        // Decoded with the default Json, so a reply holding a key PublishingSettings lacks throws,
        // unlike the inputs decode.
        Json.decodeFromString<PublishingSettings>(jsonResponse)
    }

    fun publishing(): PublishingSettings {
        val jsonPublishing = nativePublishing(nativeHandle)
        return Json.decodeFromString<PublishingSettings>(jsonPublishing)
    }

    fun participants(): List<Participant> {
        val jsonParticipants = nativeParticipants(nativeHandle)
        // The list is decoded allowing null entries and returned as decoded, with no filtering.
        return Json.decodeFromString<List<Participant?>>(jsonParticipants) as List<Participant>
    }

    fun callState(): CallState {
        // The native value is used as an ordinal: 0 maps to the first declared CallState, and a
        // value outside the enum's range throws ArrayIndexOutOfBoundsException.
        return CallState.values()[nativeCallState(nativeHandle)]
    }

    fun addListener(callClientListener: CallClientListener) {
        // The contains check keeps each listener in the list at most once.
        if (listeners?.contains(callClientListener) == false) {
            listeners?.add(callClientListener)
        }
    }

    fun removeListener(callClientListener: CallClientListener) {
        // Removing a listener not present is ignored.
        if (listeners?.contains(callClientListener) == true) {
            listeners?.remove(callClientListener)
        }
    }

    fun eventListener(jsonEvent: String) {
        // Every event is decoded and dispatched on the main thread. Locking on this object shares
        // the lock with the @Synchronized on* methods, so dispatch to listeners never interleaves.
        // Each dispatch loops over a copy of the list, taken under the list's own lock, so a
        // listener may be added or removed meanwhile, even from inside a callback.
        MainScope().launch {
            // ignoreUnknownKeys lets events carry fields DailyEvent lacks; an action whose payload
            // field is missing makes the matching !! throw inside this coroutine, and actions not
            // listed fall to the empty else.
            val event = Json { ignoreUnknownKeys = true; explicitNulls = true }.decodeFromString<DailyEvent>(jsonEvent)
            when (event.action) {
                Action.participantUpdated -> {
                    val participant = event.participant!!
                    synchronized(this@CallClient) {
                        listeners?.let {
                            for (i in ArrayList(it)) {
                                i.onParticipantUpdated(
                                    participant
                                )
                            }
                        }
                    }
                }
                Action.participantJoined -> onParticipantJoined(event.participant!!)
                Action.participantLeft -> onParticipantLeft(event.participant!!)
                Action.inputsUpdated -> onInputsUpdated(event.inputs!!)
                Action.publishingUpdated -> onPublishingUpdated(event.publishing!!)
                Action.callStateUpdated -> onCallStateUpdated(event.state!!)
                Action.error -> onError(event.message!!)
                else -> {}
            }
        }
    }

    /**
     * explicitNulls = true keeps the library default, so a nullable field with no default value
     * must be present in the JSON.
     */
    fun availableDevices(): AvailableDevices {
        val availableDevicesJson = nativeAvailableDevices(nativeHandle)
        return Json { explicitNulls = true }.decodeFromString<AvailableDevices>(availableDevicesJson)
    }

    @Synchronized
    fun onParticipantJoined(participant: Participant) {
        listeners?.let {
            for (i in ArrayList(it)) {
                i.onParticipantJoined(participant)
            }
        }
    }

    @Synchronized
    fun onError(message: String) {
        listeners?.let {
            for (i in ArrayList(it)) {
                i.onError(message)
            }
        }
    }

    @Synchronized
    fun onCallStateUpdated(state: CallState) {
        listeners?.let {
            for (i in ArrayList(it)) {
                i.onCallStateUpdated(state)
            }
        }
    }

    @Synchronized
    fun onInputsUpdated(inputSettings: InputSettings) {
        listeners?.let {
            for (i in ArrayList(it)) {
                i.onInputsUpdated(inputSettings)
            }
        }
    }

    @Synchronized
    fun onPublishingUpdated(publishingSettings: PublishingSettings) {
        listeners?.let {
            for (i in ArrayList(it)) {
                i.onPublishingUpdated(publishingSettings)
            }
        }
    }

    @Synchronized
    fun onParticipantLeft(participant: Participant) {
        listeners?.let {
            for (i in ArrayList(it)) {
                i.onParticipantLeft(participant)
            }
        }
    }

    /**
     * Runs the native leave synchronously on the calling thread.
     */
    fun leave() {
        nativeLeave(nativeHandle)
    }

    /**
     * The listener is removed before the handle is destroyed, then the handle is zeroed; the
     * capturer is companion-wide, so destroying one client also stops capture for any other
     * instance.
     */
    fun onDestroy() {
        nativeRemoveListener(nativeHandle)
        nativeDestroy(nativeHandle)
        nativeHandle = 0
        videoCapturer?.stopCapture()
        videoCapturer?.dispose()
        videoCapturer = null
        nativeCleanup()
    }

    /**
     * The companion itself is passed as the events handler to every capturer it creates.
     */
    companion object : CameraVideoCapturer.CameraEventsHandler {
        /**
         * Taken from VideoView.eglBase, so captured frames and the views share one EGL context.
         */
        var eglBase: EglBase = VideoView.eglBase
        var surfaceTextureHelper: SurfaceTextureHelper
        var videoCapturer: VideoCapturer? = null
        lateinit var enumerator: CameraEnumerator
        lateinit var contextLeak: WeakReference<Context>

        /**
         * The companion is initialized with the class, so the native library is loaded before any
         * constructor makes native calls.
         */
        init {
            System.loadLibrary("daily-android-sdk")
            surfaceTextureHelper = SurfaceTextureHelper.create(
                "VideoCapturerThread",
                eglBase.eglBaseContext
            )
        }

        /**
         * Wraps the native stream pointer, adds a fresh audio track with a random UUID id, then
         * picks a camera from the decoded constraints and adds a video track fed by it.
         */
        @Synchronized
        @JvmStatic
        fun getUserMedia(
            peerConnectionFactory: PeerConnectionFactory,
            nativeStream: Long,
            jsonConstraints: String
        ) {
            val mediaStream =
                MediaStream(nativeStream)

            Log.d("StaticCallClient", "constraints: $jsonConstraints")

            val audioSource =
                peerConnectionFactory.createAudioSource(org.webrtc.MediaConstraints())
            val audioTrack = peerConnectionFactory.createAudioTrack(
                UUID.randomUUID().toString(),
                audioSource
            )
            mediaStream.addTrack(audioTrack)

            val parsedConstraints = Json.decodeFromString<MediaConstraints>(jsonConstraints)
            val faceMode = parsedConstraints.video?.facingMode
            val framerate = parsedConstraints.video?.frameRate
            val width = parsedConstraints.video?.width
            val height = parsedConstraints.video?.height

            // Camera2 is used when the device supports it; the chosen enumerator is kept in the
            // shared field.
            enumerator =
                if (Camera2Enumerator.isSupported(contextLeak.get()))
                    Camera2Enumerator(contextLeak.get())
                else Camera1Enumerator()

            for (deviceName in enumerator.deviceNames) {
                // A device matches when its front-facing flag equals "ideal facing is user". With
                // facingMode ideal user and cameras 0 back, 1 front, only 1 matches; with no
                // facingMode the comparison is against false, so back cameras match. Each match
                // replaces the previous capturer, so the last match wins.
                if (enumerator.isFrontFacing(deviceName) == (faceMode?.ideal == FacingMode.user)) {
                    videoCapturer?.stopCapture()
                    videoCapturer?.dispose()
                    videoCapturer = null
                    videoCapturer = enumerator.createCapturer(deviceName, this)
                }
            }

            // Arguments are isScreencast = false and alignTimestamps = true.
            val videoSource = peerConnectionFactory.createVideoSource(false, true)
            val videoTrack = peerConnectionFactory.createVideoTrack(
                UUID.randomUUID().toString(),
                videoSource
            )

            videoCapturer?.initialize(
                surfaceTextureHelper, contextLeak.get(), videoSource.capturerObserver
            )

            // Missing constraints become 0; for example, width ideal 1280, height ideal 720 and
            // frameRate ideal 30.0 give 1280, 720, 30.
            videoCapturer?.changeCaptureFormat(
                width?.ideal ?: 0, height?.ideal ?: 0, framerate?.ideal?.toInt() ?: 0
            )

            mediaStream.addTrack(videoTrack)
        }

        @Synchronized
        @JvmStatic
        fun enumerateDevices(): String {
            // If the weak reference has been cleared, get() returns null and the cast to a
            // non-null type throws.
            val audioManager =
                contextLeak.get()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val cameraManager =
                contextLeak.get()?.getSystemService(Context.CAMERA_SERVICE) as CameraManager

            val deviceList = mutableListOf<MediaDeviceInfo>()

            // Counts built-in mics so their labels differ: two give "… Built-in Microphone 1" and
            // "… Built-in Microphone 2".
            var builtInMicNumber = 1
            for (deviceInfo in audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                var label = ""
                when (deviceInfo.type) {
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> label =
                        deviceInfo.productName.toString() + " Bluetooth Microphone"

                    AudioDeviceInfo.TYPE_BUILTIN_MIC ->
                        label =
                            deviceInfo.productName.toString() + " Built-in Microphone " + builtInMicNumber++

                    AudioDeviceInfo.TYPE_WIRED_HEADSET -> label =
                        deviceInfo.productName.toString() + " Wired Microphone"
                }
                // Device types not matched above keep an empty label and are left out of the list.
                if (label.length > 0) {
                    deviceList.add(
                        MediaDeviceInfo(
                            deviceInfo.id.toString(),
                            "",
                            "audioinput",
                            label
                        )
                    )
                }
            }

            for (deviceInfo in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                var label = ""
                when (deviceInfo.type) {
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> label =
                        deviceInfo.productName.toString() + " Built-in Speaker"

                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> label =
                        deviceInfo.productName.toString() + " Bluetooth Speaker"

                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> label =
                        deviceInfo.productName.toString() + " Bluetooth Speaker"

                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> label =
                        deviceInfo.productName.toString() + " Earphone Speaker"

                }
                if (label.length > 0) {
                    deviceList.add(
                        MediaDeviceInfo(
                            deviceInfo.id.toString(),
                            "",
                            "audiooutput",
                            label
                        )
                    )
                }
            }

            // A camera failure is logged and the audio devices collected so far are still
            // returned.
            try {
                enumerator =
                    if (Camera2Enumerator.isSupported(contextLeak.get()))
                        Camera2Enumerator(contextLeak.get())
                    else Camera1Enumerator()

                for (deviceName in enumerator.deviceNames) {
                    val label =
                        if (enumerator.isFrontFacing(deviceName)) "Front Camera" else "Back Camera"
                    deviceList.add(
                        MediaDeviceInfo(
                            deviceName,
                            "",
                            "videoinput",
                            label
                        )
                    )
                }
            } catch (e: Exception) {
                Log.e("StaticCallClient", "enumerate CameraList exception: $e")
            }

            val json = Json.encodeToString(deviceList)
            Log.d("StaticCallClient", json)
            return json
        }

        // Reads a private field through reflection; used to get the negotiated
        // capture format out of the camera session.
        @Throws(NoSuchFieldException::class)
        fun readField(clazz: Class<*>?, instance: Any?, fieldName: String): Any? {
            var field: Field? = null
            // getDeclaredField finds only fields declared on that exact class, which is why
            // callers pass the superclass; a missing field is rethrown with just its name and an
            // access failure is wrapped in RuntimeException.
            return try {
                field = clazz?.getDeclaredField(fieldName)
                field?.setAccessible(true)
                field?.get(instance)
            } catch (e: NoSuchFieldException) {
                throw NoSuchFieldException(fieldName)
            } catch (e: IllegalAccessException) {
                throw RuntimeException(e)
            }
        }

        /**
         * These camera events need no work; only onFirstFrameAvailable acts.
         */
        override fun onCameraError(errorDescription: String) {}

        override fun onCameraDisconnected() {}

        override fun onCameraFreezed(errorDescription: String) {}

        override fun onCameraOpening(cameraName: String) {}

        /**
         * Only Camera2Capturer is inspected; other capturers log nothing. Both catches swallow
         * failures, so a failed lookup never escapes onto the camera thread.
         */
        override fun onFirstFrameAvailable() {

            try {
                if (videoCapturer is Camera2Capturer) {
                    val currentSession = readField(
                        Camera2Capturer::class.java.superclass,
                        videoCapturer as Camera2Capturer,
                        "currentSession"
                    )
                    // Stays null when there is no session or the field holds another type, and the
                    // log then prints null for each value.
                    var format: CaptureFormat? = null
                    if (currentSession != null) {
                        val rawFormat = readField(
                            currentSession.javaClass,
                            currentSession,
                            "captureFormat"
                        )
                        if (rawFormat is CaptureFormat) {
                            format = rawFormat
                        }
                    }

                    Log.d(
                        "StaticCallClient",
                        "Resolved width:" + format?.width + " height:" + format?.height + " fps:" + format?.framerate
                    )
                }
            } catch (e: NoSuchFieldException) {
            } catch (e: RuntimeException) {
            }
        }

        override fun onCameraClosed() {}
    }
}
