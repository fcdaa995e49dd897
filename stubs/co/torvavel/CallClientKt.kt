// Stand-in for the native call core (the JNI library that CallClientSharedContext loads). Plain
// Kotlin, no JNI: it plays the call server in this process. Clients that join the same URL are one
// room and see each other; every answer is computed from the request and goes back through the
// delegate's eventListener as the JSON events that DailyEventBase decodes.
package co.torvavel

import android.os.Handler
import android.os.HandlerThread
import co.torvavel.event.DailyEventBase
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.CanSendPermission
import co.torvavel.model.DailyVideoProcessorConstraint
import co.torvavel.model.DetailedNetworkStats
import co.torvavel.model.Info
import co.torvavel.model.LatestStats
import co.torvavel.model.Media
import co.torvavel.model.MediaDeviceInfo
import co.torvavel.model.MediaState
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MeetingSession
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantAudioInfo
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.ParticipantPermissions
import co.torvavel.model.ParticipantPermissionsUpdate
import co.torvavel.model.ParticipantVideoInfo
import co.torvavel.model.RecordingMode
import co.torvavel.model.RemoteParticipantUpdate
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import co.torvavel.model.Threshold
import co.torvavel.model.TrackSubscriptionState
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.livestream.StartLiveStreamProperties
import co.torvavel.model.recording.RecordingId
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.recording.StartRecordingProperties
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingUpdateSettings
import co.torvavel.model.transcription.StartTranscriptionProperties
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.settings.AudioMediaTrackSettings
import co.torvavel.settings.AudioSendSettings
import co.torvavel.settings.CameraInputSettings
import co.torvavel.settings.CameraPublishingSettings
import co.torvavel.settings.ChannelConfig
import co.torvavel.settings.CodecName
import co.torvavel.settings.CustomMediaTrackSettings
import co.torvavel.settings.CustomTrackInputSettings
import co.torvavel.settings.FacingMode
import co.torvavel.settings.InputSettings
import co.torvavel.settings.MicrophoneInputSettings
import co.torvavel.settings.MicrophonePublishingSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.ScreenVideoInputSettings
import co.torvavel.settings.ScreenVideoPublishingSettings
import co.torvavel.settings.VideoEncodingSettings
import co.torvavel.settings.VideoMediaTrackSettings
import co.torvavel.settings.VideoProcessor
import co.torvavel.settings.VideoSendSettings
import co.torvavel.settings.VideoSendSettingsMaxQuality
import co.torvavel.settings.subscription.AudioSubscriptionSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionState
import co.torvavel.settings.subscription.VideoReceiveSettings
import co.torvavel.settings.subscription.VideoReceiveSettingsMaxQuality
import co.torvavel.settings.subscription.VideoSubscriptionSettings
import co.torvavel.webrtc.NativeAudioSource
import co.torvavel.webrtc.NativeAudioTrack
import co.torvavel.webrtc.NativeMediaStream
import co.torvavel.webrtc.NativeObjects
import co.torvavel.webrtc.NativeVideoTrack
import co.torvavel.webrtc.VideoTrack
import java.net.URI
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Holds every client and room in maps guarded by this object's lock, and the calls that read
 * clients or rooms run under synchronized(this); request looks a client up by its pointer, runs
 * the action and answers with a RequestCompleted event carrying the action's JSON, JsonNull, or a
 * RequestFailure message. Inputs, publishing and subscription profiles are kept as JSON, updated
 * through merge, then decoded and encoded again. A room is keyed by the URL's host and first path
 * segment and is dropped once its last member leaves. Audio levels and network stats run as
 * Repeating tasks on one handler thread under the same lock until stopTimers ends them.
 */
object CallClientKt {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val nextPtr = AtomicLong(1)
    private val clients = HashMap<Long, Client>()
    private val rooms = HashMap<String, Room>()

    /** The call's timers (audio levels, network stats) run on the core's own thread. */
    private val timers by lazy { Handler(HandlerThread("CallCore").apply { start() }.looper) }

    /** Track id to native video track, for the video views that render a participant's track. */
    internal val retainedTracks = ConcurrentHashMap<String, Long>()

    private const val STATS_INTERVAL_MS = 1000L

    private class Room(val name: String) {
        val sessionId = UUID.randomUUID().toString()
        val members = LinkedHashSet<Client>()
        val liveStreams = LinkedHashMap<StreamId, LiveStreamEndpoints>()
        val recordings = LinkedHashMap<StreamId, RecordingId>()
        var transcription: TranscriptionStatus? = null
    }

    private class Client(val ptr: Long) {
        var delegate: CallClient? = null
        var id = ParticipantId(UUID.randomUUID())
        var userName: String? = null
        var joinedAtSeconds = 0L
        var callState = CallState.initialized
        var room: Room? = null
        var inputs: JsonElement = json.encodeToJsonElement(InputSettings.serializer(), defaultInputs())
        var publishing: JsonElement = json.encodeToJsonElement(PublishingSettings.serializer(), defaultPublishing())
        val subscriptions = LinkedHashMap<ParticipantId, SubscriptionSettings>()
        var profiles: JsonElement = json.encodeToJsonElement(profilesSerializer, defaultProfiles())
        var permissions = ParticipantPermissions(true, CanSendPermission.entries.toSet(), emptySet())
        var cameraTrack: Long? = null
        var microphoneTrack: Long? = null
        var screenTrack: Long? = null
        val customAudio = LinkedHashMap<String, Long>()
        val customVideo = LinkedHashMap<String, Long>()
        var proxyUrl: String? = null
        var iceConfig: String? = null
        var localLevelTask: Repeating? = null
        var remoteLevelTask: Repeating? = null
        var statsTask: Repeating? = null
        var bytesAtLastStats = emptyMap<Any, Long>()
        var sendRates = emptyMap<String, Float>()
        var activeSpeaker: ParticipantId? = null
        var networkStats = NetworkStats(DetailedNetworkStats(LatestStats(0f, 0f, 0f, 0f, 0f)), 100, Threshold.Good)

        val inputSettings get() = json.decodeFromJsonElement(InputSettings.serializer(), inputs)
        val publishingSettings get() = json.decodeFromJsonElement(PublishingSettings.serializer(), publishing)
        val joined get() = callState == CallState.joined
    }

    private val profilesSerializer: KSerializer<Map<SubscriptionProfile, MediaSubscriptionSettings>> =
        MapSerializer(SubscriptionProfile.serializer(), MediaSubscriptionSettings.serializer())

    private fun defaultInputs() = InputSettings(
        camera = CameraInputSettings(false, VideoMediaTrackSettings(null, 1280, 720, 30, FacingMode.user, false, 1.0)),
        microphone = MicrophoneInputSettings(false, AudioMediaTrackSettings()),
        customVideo = emptyMap(),
        customAudio = emptyMap(),
        screenVideo = ScreenVideoInputSettings(false),
    )

    private fun videoSendSettings() = VideoSendSettings(
        VideoSendSettingsMaxQuality.high,
        mapOf(
            VideoSendSettingsMaxQuality.low to VideoEncodingSettings(100_000, 15f, 4f),
            VideoSendSettingsMaxQuality.medium to VideoEncodingSettings(300_000, 30f, 2f),
            VideoSendSettingsMaxQuality.high to VideoEncodingSettings(1_200_000, 30f, 1f),
        ),
        CodecName.vp8,
    )

    private fun defaultPublishing() = PublishingSettings(
        camera = CameraPublishingSettings(true, videoSendSettings()),
        microphone = MicrophonePublishingSettings(true, AudioSendSettings(ChannelConfig.mono)),
        customVideo = emptyMap(),
        customAudio = emptyMap(),
        screenVideo = ScreenVideoPublishingSettings(true, videoSendSettings()),
    )

    private fun mediaSubscription(state: SubscriptionState, quality: VideoReceiveSettingsMaxQuality) =
        MediaSubscriptionSettings(
            microphone = AudioSubscriptionSettings(state),
            camera = VideoSubscriptionSettings(state, VideoReceiveSettings(quality)),
            screenAudio = AudioSubscriptionSettings(state),
            screenVideo = VideoSubscriptionSettings(state, VideoReceiveSettings(quality)),
            customAudio = emptyMap(),
            customVideo = emptyMap(),
        )

    private fun defaultProfiles() = mapOf(
        SubscriptionProfile("base") to mediaSubscription(SubscriptionState.subscribed, VideoReceiveSettingsMaxQuality.high),
    )

    // ---- settings: an update is merged over the current JSON ----

    /**
     * "fromDefaults" restores the default, a plain value sets the on/off or subscription state of
     * an object that has one, an object is merged key by key, and anything else replaces the
     * current value.
     */
    private fun merge(current: JsonElement?, update: JsonElement, default: JsonElement?): JsonElement {
        if (update is JsonPrimitive && update.isString && update.content == "fromDefaults") return default ?: JsonNull
        if (update is JsonPrimitive && current is JsonObject) {
            val key = listOf("isEnabled", "isPublishing", "subscriptionState").firstOrNull { it in current } ?: return update
            return JsonObject(current + (key to update))
        }
        if (update is JsonObject && current is JsonObject) {
            val defaults = default as? JsonObject
            return JsonObject(current + update.mapValues { (key, value) -> merge(current[key], value, defaults?.get(key)) })
        }
        return update
    }

    // ---- participants as the call server shows them ----

    private fun videoTrackId(handle: Long?) = handle?.let { NativeObjects.get<NativeVideoTrack>(it).id }

    private fun audioTrackId(handle: Long?) = handle?.let { NativeObjects.get<NativeAudioTrack>(it).id }

    private fun participantFor(viewer: Client, c: Client): Participant {
        val local = viewer === c
        val inputs = c.inputSettings
        val publishing = c.publishingSettings
        val media = viewer.subscriptionFor(c.id)?.media
        fun state(subscription: SubscriptionState?) = when (subscription) {
            null, SubscriptionState.subscribed -> TrackSubscriptionState.subscribed
            SubscriptionState.staged -> TrackSubscriptionState.staged
            SubscriptionState.unsubscribed -> TrackSubscriptionState.unsubscribed
        }
        fun video(trackId: String?, publishing: Boolean, subscription: SubscriptionState?): ParticipantVideoInfo {
            val sent = trackId != null && (local || publishing)
            val received = local || state(subscription) == TrackSubscriptionState.subscribed
            return ParticipantVideoInfo(
                if (sent) MediaState.playable else MediaState.off,
                state(subscription),
                if (sent && received) MediaStreamTrack(trackId!!) else null,
            )
        }
        fun audio(trackId: String?, publishing: Boolean, subscription: SubscriptionState?): ParticipantAudioInfo {
            val sent = trackId != null && (local || publishing)
            val received = local || state(subscription) == TrackSubscriptionState.subscribed
            return ParticipantAudioInfo(
                if (sent) MediaState.playable else MediaState.off,
                state(subscription),
                if (sent && received) MediaStreamTrack(trackId!!) else null,
            )
        }
        return Participant(
            id = c.id,
            // The core sends joinedAt in seconds, which is what the program's serializer writes.
            info = Info(
                joinedAt = if (c.joinedAtSeconds > 0) Date(c.joinedAtSeconds * 1000) else null,
                isLocal = local,
                isOwner = false,
                userName = c.userName,
                permissions = c.permissions,
            ),
            media = Media(
                camera = video(videoTrackId(c.cameraTrack), publishing.camera.isPublishing, media?.camera?.subscriptionState),
                microphone = audio(audioTrackId(c.microphoneTrack), publishing.microphone.isPublishing, media?.microphone?.subscriptionState),
                screenAudio = audio(null, false, media?.screenAudio?.subscriptionState),
                screenVideo = video(videoTrackId(c.screenTrack), publishing.screenVideo.isPublishing, media?.screenVideo?.subscriptionState),
                customAudio = c.customAudio.map { (name, handle) ->
                    co.torvavel.model.customtrack.CustomTrackName(name) to
                        audio(audioTrackId(handle), publishing.customAudio[co.torvavel.model.customtrack.CustomTrackName(name)]?.isPublishing ?: true, media?.microphone?.subscriptionState)
                }.toMap(),
                customVideo = c.customVideo.map { (name, handle) ->
                    co.torvavel.model.customtrack.CustomTrackName(name) to
                        video(videoTrackId(handle), publishing.customVideo[co.torvavel.model.customtrack.CustomTrackName(name)]?.isPublishing ?: true, media?.camera?.subscriptionState)
                }.toMap(),
            ),
        )
    }

    private fun Client.subscriptionFor(other: ParticipantId): SubscriptionSettings? =
        subscriptions[other] ?: profilesMap()[SubscriptionProfile("base")]?.let { SubscriptionSettings(SubscriptionProfile("base"), it) }

    private fun Client.profilesMap() = json.decodeFromJsonElement(profilesSerializer, profiles)

    // ---- events ----

    @OptIn(ExperimentalSerializationApi::class)
    private fun emit(c: Client, event: DailyEventBase) {
        c.delegate?.eventListener(json.encodeToString(DailyEventBase.serializer(), event))
    }

    private fun complete(c: Client, requestId: Long, error: String? = null, success: JsonElement? = null) =
        emit(c, DailyEventBase.RequestCompleted(RequestId(requestId), error?.let { RequestError(it) }, success))

    private fun others(c: Client) = c.room?.members?.filter { it !== c }.orEmpty()

    /** The local participant changed: it sees itself updated, and so does the room. */
    private fun participantChanged(c: Client) {
        emit(c, DailyEventBase.ParticipantUpdated(participantFor(c, c)))
        if (c.joined) others(c).forEach { emit(it, DailyEventBase.ParticipantUpdated(participantFor(it, c))) }
    }

    /** A participant without presence counts as hidden. */
    private fun countsChanged(room: Room) {
        val hidden = room.members.count { !it.permissions.hasPresence }
        room.members.forEach { emit(it, DailyEventBase.ParticipantCountsUpdated(hidden, room.members.size - hidden)) }
    }

    /** Runs [action] for the client at [nativePtr], answering the request with its error, if any. */
    private inline fun request(nativePtr: Long, optRequestId: Long, action: Client.() -> JsonElement?) = synchronized(this) {
        val c = clients[nativePtr] ?: throw IllegalStateException("No native client $nativePtr")
        try {
            complete(c, optRequestId, success = c.action() ?: JsonNull)
        } catch (e: RequestFailure) {
            complete(c, optRequestId, error = e.message)
        }
    }

    private class RequestFailure(message: String) : Exception(message)

    private fun fail(message: String): Nothing = throw RequestFailure(message)

    private fun Client.requireJoined() {
        if (!joined) fail("This call needs the client to have joined a call")
    }

    private fun Client.requireNotJoined(what: String) {
        if (callState == CallState.joining || joined) fail("$what must be set before joining")
    }

    private fun roomName(url: String): String {
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            fail("Invalid call URL: $url")
        }
        val name = uri.path?.trim('/')?.substringBefore('/').orEmpty()
        if ((uri.scheme != "https" && uri.scheme != "http") || uri.host.isNullOrEmpty() || name.isEmpty()) {
            fail("Invalid call URL: $url")
        }
        return name
    }

    private fun callConfig(roomName: String, c: Client) = CallConfiguration(
        roomName = roomName,
        initialUserName = c.userName,
        isOwner = false,
        initialCameraEnabled = c.inputSettings.camera.isEnabled,
        initialMicrophoneEnabled = c.inputSettings.microphone.isEnabled,
        recordingMode = RecordingMode.cloud,
        ejectAtRoomExpiration = false,
        ejectAtTokenExpiration = false,
        permissionsOnJoin = c.permissions,
        defaultStreamingEndpoints = emptyList(),
        terseLoggingEnabled = false,
    )

    // ---- the calls of CallClient ----

    fun new(): Long = synchronized(this) {
        nextPtr.getAndIncrement().also { clients[it] = Client(it) }
    }

    fun nativeSetDelegate(nativePtr: Long, delegate: CallClient) = synchronized(this) {
        clients[nativePtr]!!.delegate = delegate
    }

    fun nativeDestroy(nativePtr: Long) = synchronized(this) {
        val c = clients.remove(nativePtr) ?: return
        leaveRoom(c, ParticipantLeftReason.leftCall)
        stopTimers(c)
        c.delegate = null
    }

    fun join(nativePtr: Long, optRequestId: Long, url: String, token: String?, clientSettings: String?) = request(nativePtr, optRequestId) {
        if (callState == CallState.joining || joined) fail("Already joined or joining a call")
        val name = roomName(url)
        clientSettings?.let { json.parseToJsonElement(it).jsonObject }?.let { settings ->
            settings["inputs"]?.let { applyInputs(this, it) }
            settings["publishing"]?.let { publishing = merge(publishing, it, json.encodeToJsonElement(PublishingSettings.serializer(), defaultPublishing())) }
        }
        setCallState(this, CallState.joining, null)
        val room = rooms.getOrPut(URI(url).host + "/" + name) { Room(name) }
        this.room = room
        joinedAtSeconds = System.currentTimeMillis() / 1000
        room.members.add(this)
        val config = callConfig(name, this)
        emit(this, DailyEventBase.ParticipantUpdated(participantFor(this, this)))
        setCallState(this, CallState.joined, config)
        emit(this, DailyEventBase.PublishingUpdated(publishingSettings))
        others(this).forEach {
            emit(this, DailyEventBase.ParticipantJoined(participantFor(this, it)))
            emit(it, DailyEventBase.ParticipantJoined(participantFor(it, this)))
        }
        countsChanged(room)
        startStats(this)
        json.encodeToJsonElement(CallJoinData.serializer(), CallJoinData(MeetingSession(room.sessionId), config))
    }

    fun nativeLeave(nativePtr: Long, optRequestId: Long) = request(nativePtr, optRequestId) {
        if (!joined && callState != CallState.joining) fail("Not in a call")
        leaveRoom(this, ParticipantLeftReason.leftCall)
        null
    }

    private fun setCallState(c: Client, state: CallState, config: CallConfiguration?) {
        c.callState = state
        emit(c, DailyEventBase.CallStateUpdated(state, config))
    }

    private fun leaveRoom(c: Client, reason: ParticipantLeftReason) {
        val room = c.room ?: return
        setCallState(c, CallState.leaving, null)
        room.members.remove(c)
        c.room = null
        room.members.forEach { emit(it, DailyEventBase.ParticipantLeft(participantFor(it, c), reason)) }
        if (room.members.isEmpty()) rooms.values.remove(room) else countsChanged(room)
        stopTimers(c)
        setCallState(c, CallState.left, null)
    }

    fun nativeCallConfigFor(nativePtr: Long, optRequestId: Long, url: String, token: String?) = request(nativePtr, optRequestId) {
        json.encodeToJsonElement(CallConfiguration.serializer(), callConfig(roomName(url), this))
    }

    fun nativeSetUserName(nativePtr: Long, optRequestId: Long, userName: String) = request(nativePtr, optRequestId) {
        this.userName = userName
        participantChanged(this)
        null
    }

    fun nativeSetProxyUrl(nativePtr: Long, optRequestId: Long, proxyUrl: String?) = request(nativePtr, optRequestId) {
        requireNotJoined("The proxy URL")
        proxyUrl?.let { roomName(it.trimEnd('/') + "/proxy") }
        this.proxyUrl = proxyUrl
        null
    }

    fun nativeSetIceConfig(nativePtr: Long, optRequestId: Long, json: String?) = request(nativePtr, optRequestId) {
        requireNotJoined("The ICE config")
        iceConfig = json?.also { CallClientKt.json.parseToJsonElement(it).jsonObject }
        null
    }

    // ---- inputs and media ----

    fun updateInputs(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        applyInputs(this, CallClientKt.json.parseToJsonElement(json))
        null
    }

    fun nativeInputs(nativePtr: Long): String = synchronized(this) { clients[nativePtr]!!.inputs.toString() }

    private fun applyInputs(c: Client, update: JsonElement) {
        val before = c.inputSettings
        val merged = merge(c.inputs, update, json.encodeToJsonElement(InputSettings.serializer(), defaultInputs()))
        c.inputs = json.encodeToJsonElement(InputSettings.serializer(), json.decodeFromJsonElement(InputSettings.serializer(), merged))
        val after = c.inputSettings
        if (before.camera != after.camera || before.microphone != after.microphone) userMedia(c, after)
        // The microphone's device is the call's audio route.
        if (before.microphone.settings.deviceId != after.microphone.settings.deviceId) {
            try {
                CallClient.setAudioDeviceCB(after.microphone.settings.deviceId)
            } catch (e: IllegalArgumentException) {
                c.inputs = json.encodeToJsonElement(InputSettings.serializer(), before)
                fail("Unknown audio device ${after.microphone.settings.deviceId}")
            }
        }
        if (!before.screenVideo.isEnabled && after.screenVideo.isEnabled) displayMedia(c)
        if (before.screenVideo.isEnabled && !after.screenVideo.isEnabled) {
            c.screenTrack?.let { disposeTrack(it) }
            c.screenTrack = null
        }
        emit(c, DailyEventBase.InputsUpdated(c.inputSettings))
        participantChanged(c)
    }

    /** Asks the client for the camera and microphone that the inputs turn on, as a real core does. */
    private fun userMedia(c: Client, inputs: InputSettings) {
        val camera = inputs.camera.settings
        val constraints = JsonObject(
            listOfNotNull(
                if (inputs.camera.isEnabled) "video" to JsonObject(
                    listOfNotNull(
                        camera.deviceId?.let { "deviceId" to JsonObject(mapOf("exact" to JsonPrimitive(it))) },
                        "facingMode" to JsonObject(mapOf("ideal" to JsonPrimitive(camera.facingMode.name))),
                        "width" to JsonObject(mapOf("ideal" to JsonPrimitive(camera.width))),
                        "height" to JsonObject(mapOf("ideal" to JsonPrimitive(camera.height))),
                        "frameRate" to JsonObject(mapOf("ideal" to JsonPrimitive(camera.frameRate))),
                        "torch" to JsonObject(mapOf("exact" to JsonPrimitive(camera.torch))),
                        "zoomRatio" to JsonObject(mapOf("exact" to JsonPrimitive(camera.zoom))),
                        // An enabled processor is asked for as such; the core holds no processor token to add.
                        when (val processor = camera.processor?.takeIf { it.isEnabled }) {
                            is VideoProcessor.BackgroundBlur -> DailyVideoProcessorConstraint.BackgroundBlur(processor.strength)
                            is VideoProcessor.BackgroundImage -> DailyVideoProcessorConstraint.BackgroundImage(processor.path)
                            else -> null
                        }?.let { "dailyVideoProcessor" to json.encodeToJsonElement(DailyVideoProcessorConstraint.serializer(), it) },
                    ).toMap(),
                ) else null,
                if (inputs.microphone.isEnabled) "audio" to JsonObject(
                    listOfNotNull(inputs.microphone.settings.deviceId?.let { "deviceId" to JsonObject(mapOf("exact" to JsonPrimitive(it))) }).toMap(),
                ) else null,
            ).toMap(),
        )
        val stream = NativeMediaStream()
        val handle = NativeObjects.add(stream)
        val failed = try {
            CallClient.getUserMedia(handle, constraints.toString())
            false
        } catch (e: Throwable) {
            emit(c, DailyEventBase.Error("getUserMedia failed: ${e.message}"))
            true
        } finally {
            NativeObjects.remove(handle)
        }
        c.cameraTrack?.let { disposeTrack(it) }
        c.cameraTrack = stream.videoTracks.firstOrNull()?.also { retainedTracks[videoTrackId(it)!!] = it }
        c.microphoneTrack?.let { NativeObjects.remove(it) }
        c.microphoneTrack = stream.audioTracks.firstOrNull()
        // A camera that fails to start is off, as a screen share is; the microphone is asked for again without it.
        if (failed && inputs.camera.isEnabled) {
            c.inputs = merge(c.inputs, JsonObject(mapOf("camera" to JsonPrimitive(false))), null)
            userMedia(c, c.inputSettings)
        }
    }

    private fun displayMedia(c: Client) {
        val stream = NativeMediaStream()
        val handle = NativeObjects.add(stream)
        val started = try {
            CallClient.getDisplayMedia(handle)
        } finally {
            NativeObjects.remove(handle)
        }
        c.screenTrack = stream.videoTracks.firstOrNull()?.takeIf { started }?.also { retainedTracks[videoTrackId(it)!!] = it }
        if (c.screenTrack == null) {
            c.inputs = merge(c.inputs, JsonObject(mapOf("screenVideo" to JsonPrimitive(false))), null)
            emit(c, DailyEventBase.Error("Screen share could not be started"))
        }
    }

    private fun disposeTrack(handle: Long) {
        retainedTracks.remove(videoTrackId(handle))
        VideoTrack(handle).dispose()
    }

    // ---- publishing and subscriptions ----

    fun updatePublishing(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        val merged = merge(publishing, CallClientKt.json.parseToJsonElement(json), CallClientKt.json.encodeToJsonElement(PublishingSettings.serializer(), defaultPublishing()))
        val custom = JsonObject(
            (merged as JsonObject) +
                listOf("customVideo", "customAudio").map { kind ->
                    // A custom track's publishing entry starts from the camera's or microphone's.
                    val base = merged[if (kind == "customVideo") "camera" else "microphone"] as JsonObject
                    kind to JsonObject((merged[kind] as JsonObject).mapValues { (_, v) -> merge(base, v, base) })
                },
        )
        publishing = CallClientKt.json.encodeToJsonElement(PublishingSettings.serializer(), CallClientKt.json.decodeFromJsonElement(PublishingSettings.serializer(), custom))
        emit(this, DailyEventBase.PublishingUpdated(publishingSettings))
        participantChanged(this)
        null
    }

    fun nativePublishing(nativePtr: Long): String = synchronized(this) { clients[nativePtr]!!.publishing.toString() }

    fun nativeUpdateSubscriptions(nativePtr: Long, optRequestId: Long, participants: String?, profiles: String?) = request(nativePtr, optRequestId) {
        val byProfile = profiles?.let { json.parseToJsonElement(it).jsonObject }.orEmpty()
        val byParticipant = participants?.let { json.parseToJsonElement(it).jsonObject }.orEmpty()
        val members = room?.members?.filter { it !== this }.orEmpty()
        val targets = byParticipant.mapKeys { (key, _) ->
            val id = ParticipantId(UUID.fromString(key))
            if (members.none { it.id == id }) fail("Unknown participant $key")
            id
        }.toMutableMap()
        // A profile's update applies to every participant that has that profile.
        byProfile.forEach { (profile, update) ->
            members.filter { subscriptionFor(it.id)?.profile?.id == profile }.forEach { targets.putIfAbsent(it.id, update) }
        }
        targets.forEach { (id, update) ->
            val current = subscriptionFor(id)!!
            val profilesMap = profilesMap()
            val currentJson = json.encodeToJsonElement(SubscriptionSettings.serializer(), current) as JsonObject
            val withProfile = (update as? JsonObject)?.get("profile")?.let { profile ->
                val name = (profile as JsonPrimitive).content
                val media = profilesMap[SubscriptionProfile(name)] ?: fail("Unknown subscription profile $name")
                JsonObject(currentJson + ("profile" to profile) + ("media" to json.encodeToJsonElement(MediaSubscriptionSettings.serializer(), media)))
            } ?: currentJson
            val merged = merge(withProfile, JsonObject((update as JsonObject) - "profile"), null)
            subscriptions[id] = json.decodeFromJsonElement(SubscriptionSettings.serializer(), merged)
        }
        emit(this, DailyEventBase.SubscriptionsUpdated(subscriptions.toMap()))
        targets.keys.forEach { id -> members.first { it.id == id }.let { emit(this, DailyEventBase.ParticipantUpdated(participantFor(this, it))) } }
        null
    }

    fun nativeUpdateSubscriptionProfiles(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        val updates = CallClientKt.json.parseToJsonElement(json).jsonObject
        val base = CallClientKt.json.encodeToJsonElement(MediaSubscriptionSettings.serializer(), defaultProfiles().values.first())
        val current = profiles.jsonObject
        profiles = JsonObject(current + updates.mapValues { (name, update) -> merge(current[name] ?: base, update, base) })
        emit(this, DailyEventBase.SubscriptionProfilesUpdated(profilesMap()))
        // The participants on a changed profile follow it; those without settings of their own are on base.
        val following = others(this).filter { member -> subscriptionFor(member.id)?.profile?.id?.let { it in updates } == true }
        following.forEach { member ->
            subscriptions[member.id]?.let { settings ->
                val media = CallClientKt.json.encodeToJsonElement(MediaSubscriptionSettings.serializer(), settings.media)
                val merged = merge(media, updates.getValue(settings.profile.id!!), base)
                subscriptions[member.id] = settings.copy(media = CallClientKt.json.decodeFromJsonElement(MediaSubscriptionSettings.serializer(), merged))
            }
        }
        if (following.isNotEmpty()) {
            emit(this, DailyEventBase.SubscriptionsUpdated(subscriptions.toMap()))
            following.forEach { emit(this, DailyEventBase.ParticipantUpdated(participantFor(this, it))) }
        }
        null
    }

    fun nativeSubscriptionProfiles(nativePtr: Long): String = synchronized(this) { clients[nativePtr]!!.profiles.toString() }

    // ---- participants ----

    fun nativeParticipants(nativePtr: Long): String = synchronized(this) {
        val c = clients[nativePtr]!!
        JsonObject(
            mapOf("local" to json.encodeToJsonElement(Participant.serializer(), participantFor(c, c))) +
                others(c).associate { it.id.uuid.toString() to json.encodeToJsonElement(Participant.serializer(), participantFor(c, it)) },
        ).toString()
    }

    fun nativeUpdatePermissions(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        requireJoined()
        applyPermissions(this, CallClientKt.json.decodeFromString(ParticipantPermissionsUpdate.serializer(), json))
        null
    }

    private fun applyPermissions(c: Client, update: ParticipantPermissionsUpdate) {
        val hadPresence = c.permissions.hasPresence
        c.permissions = ParticipantPermissions(
            update.hasPresence ?: c.permissions.hasPresence,
            update.canSend ?: c.permissions.canSend,
            update.canAdmin ?: c.permissions.canAdmin,
        )
        participantChanged(c)
        if (hadPresence != c.permissions.hasPresence) c.room?.let { countsChanged(it) }
    }

    private fun Client.member(key: String): Client {
        val id = try {
            ParticipantId(UUID.fromString(key))
        } catch (e: IllegalArgumentException) {
            fail("Unknown participant $key")
        }
        return others(this).firstOrNull { it.id == id } ?: fail("Unknown participant $key")
    }

    fun nativeUpdateRemoteParticipants(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        requireJoined()
        val updates = CallClientKt.json.decodeFromString(MapSerializer(String.serializer(), RemoteParticipantUpdate.serializer()), json)
        val targets = updates.map { (key, update) -> member(key) to update }
        targets.forEach { (target, update) ->
            update.permissions?.let { applyPermissions(target, it) }
            update.inputsEnabled?.let { inputs ->
                applyInputs(
                    target,
                    JsonObject(
                        listOfNotNull(
                            inputs.camera?.let { "camera" to JsonPrimitive(it) },
                            inputs.microphone?.let { "microphone" to JsonPrimitive(it) },
                            inputs.screenShare?.let { "screenVideo" to JsonPrimitive(it) },
                        ).toMap(),
                    ),
                )
            }
        }
        null
    }

    fun nativeEjectRemoteParticipants(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        requireJoined()
        CallClientKt.json.decodeFromString(ListSerializer(String.serializer()), json).map { member(it) }
            .forEach { leaveRoom(it, ParticipantLeftReason.leftCall) }
        null
    }

    fun nativeSendAppMessage(nativePtr: Long, optRequestId: Long, json: String, to: String?) = request(nativePtr, optRequestId) {
        requireJoined()
        val message = try {
            CallClientKt.json.parseToJsonElement(json)
        } catch (e: Exception) {
            JsonPrimitive(json)
        }
        val recipients = to?.let { listOf(member(it)) } ?: others(this)
        recipients.forEach { emit(it, DailyEventBase.AppMessage(message, id.uuid.toString())) }
        null
    }

    /** The call server's REST API: a message to everyone in the room at [url], from "api". */
    fun sendAppMessageFromRestApi(url: String, message: String) = synchronized(this) {
        val room = rooms[URI(url).host + "/" + roomName(url)] ?: throw IllegalArgumentException("No call at $url")
        room.members.forEach { emit(it, DailyEventBase.AppMessage(json.parseToJsonElement(message), "api")) }
    }

    // ---- devices ----

    fun nativeAvailableDevices(nativePtr: Long): String = synchronized(this) {
        json.encodeToString(AvailableDevices.serializer(), availableDevices())
    }

    private fun availableDevices(): AvailableDevices {
        val devices = json.decodeFromString(ListSerializer(MediaDeviceInfo.serializer()), CallClient.enumerateDevices())
        fun kind(kind: String) = devices.filter { it.kind == kind }
        return AvailableDevices(kind("videoinput"), kind("audioinput"), kind("audiooutput"), kind("audiooutput"))
    }

    fun nativeTriggerOnDeviceChange(nativePtr: Long) = synchronized(this) {
        clients[nativePtr]?.let { emit(it, DailyEventBase.AvailableDevicesUpdated(availableDevices())) }
    }

    // ---- custom tracks ----

    fun nativeAddCustomAudioTrack(nativePtr: Long, optRequestId: Long, name: String, audioSrcPtr: Long) = request(nativePtr, optRequestId) {
        if (name in customAudio) fail("A custom audio track named $name already exists")
        customAudio[name] = audioSrcPtr
        customTracksChanged(this)
        null
    }

    fun nativeUpdateCustomAudioTrack(nativePtr: Long, optRequestId: Long, name: String, audioSrcPtr: Long) = request(nativePtr, optRequestId) {
        if (name !in customAudio) fail("No custom audio track named $name")
        customAudio[name] = audioSrcPtr
        customTracksChanged(this)
        null
    }

    fun nativeRemoveCustomAudioTrack(nativePtr: Long, optRequestId: Long, name: String) = request(nativePtr, optRequestId) {
        customAudio.remove(name) ?: fail("No custom audio track named $name")
        customTracksChanged(this)
        null
    }

    fun nativeAddCustomVideoTrack(nativePtr: Long, optRequestId: Long, name: String, videoSrcPtr: Long) = request(nativePtr, optRequestId) {
        if (name in customVideo) fail("A custom video track named $name already exists")
        customVideo[name] = videoSrcPtr
        retainedTracks[videoTrackId(videoSrcPtr)!!] = videoSrcPtr
        customTracksChanged(this)
        null
    }

    fun nativeUpdateCustomVideoTrack(nativePtr: Long, optRequestId: Long, name: String, videoSrcPtr: Long) = request(nativePtr, optRequestId) {
        val old = customVideo[name] ?: fail("No custom video track named $name")
        retainedTracks.remove(videoTrackId(old))
        customVideo[name] = videoSrcPtr
        retainedTracks[videoTrackId(videoSrcPtr)!!] = videoSrcPtr
        customTracksChanged(this)
        null
    }

    fun nativeRemoveCustomVideoTrack(nativePtr: Long, optRequestId: Long, name: String) = request(nativePtr, optRequestId) {
        val old = customVideo.remove(name) ?: fail("No custom video track named $name")
        retainedTracks.remove(videoTrackId(old))
        customTracksChanged(this)
        null
    }

    /** The inputs list each custom track with its track, enabled. */
    private fun customTracksChanged(c: Client) {
        fun tracks(tracks: Map<String, Long>, id: (Long) -> String?) = tracks.map { (name, handle) ->
            co.torvavel.model.customtrack.CustomTrackName(name) to CustomTrackInputSettings(true, CustomMediaTrackSettings(MediaStreamTrack(id(handle)!!)))
        }.toMap()
        c.inputs = json.encodeToJsonElement(
            InputSettings.serializer(),
            c.inputSettings.copy(customVideo = tracks(c.customVideo, ::videoTrackId), customAudio = tracks(c.customAudio, ::audioTrackId)),
        )
        emit(c, DailyEventBase.InputsUpdated(c.inputSettings))
        participantChanged(c)
    }

    // ---- live streams and recordings ----

    private fun Room.stream(streams: Map<StreamId, *>, optStreamId: String?): StreamId =
        if (optStreamId != null) {
            StreamId(UUID.fromString(optStreamId)).takeIf { it in streams } ?: fail("No stream $optStreamId")
        } else {
            streams.keys.singleOrNull() ?: fail(if (streams.isEmpty()) "No stream is running" else "Several streams are running: give a stream id")
        }

    private fun Client.streamingRoom(): Room {
        requireJoined()
        return room!!
    }

    fun nativeStartLiveStream(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        val room = streamingRoom()
        val properties = CallClientKt.json.decodeFromString(StartLiveStreamProperties.serializer(), json)
        if (properties.forceNew != true && room.liveStreams.isNotEmpty()) fail("A live stream is already running")
        val streamId = properties.streamId ?: StreamId(UUID.randomUUID())
        if (streamId in room.liveStreams) fail("The live stream ${streamId.id} is already running")
        room.liveStreams[streamId] = properties.endpoints
        val status = LiveStreamStatus(id, properties.streamingSettings?.layout, streamId)
        room.members.forEach { emit(it, DailyEventBase.LiveStreamStarted(status)) }
        JsonPrimitive(streamId.id.toString())
    }

    private fun Room.updateEndpoints(json: String, optStreamId: String?, change: (List<String>, List<String>) -> List<String>) {
        val streamId = stream(liveStreams, optStreamId)
        val given = CallClientKt.json.decodeFromString(LiveStreamEndpoints.Preconfigured.serializer(), json)
        val current = liveStreams[streamId] as? LiveStreamEndpoints.Preconfigured
            ?: fail("The live stream ${streamId.id} does not stream to preconfigured endpoints")
        liveStreams[streamId] = LiveStreamEndpoints.Preconfigured(change(current.preconfiguredEndpoints, given.preconfiguredEndpoints))
    }

    fun nativeAddLiveStreamingEndpoints(nativePtr: Long, optRequestId: Long, json: String, optStreamId: String?) = request(nativePtr, optRequestId) {
        streamingRoom().updateEndpoints(json, optStreamId) { current, given -> (current + given).distinct() }
        null
    }

    fun nativeRemoveLiveStreamingEndpoints(nativePtr: Long, optRequestId: Long, json: String, optStreamId: String?) = request(nativePtr, optRequestId) {
        streamingRoom().updateEndpoints(json, optStreamId) { current, given ->
            given.firstOrNull { it !in current }?.let { fail("The live stream does not stream to $it") }
            current - given.toSet()
        }
        null
    }

    /** A running stream of [streams] takes the settings in [json], if they read. */
    private fun Client.updateStream(streams: (Room) -> Map<StreamId, *>, json: String, optStreamId: String?): JsonElement? {
        val room = streamingRoom()
        room.stream(streams(room), optStreamId)
        CallClientKt.json.decodeFromString(StreamingUpdateSettings.serializer(), json)
        return null
    }

    /** Stops a running stream of [streams] and tells the room with [stopped]. */
    private fun Client.stopStream(streams: (Room) -> MutableMap<StreamId, *>, optStreamId: String?, stopped: (StreamId) -> DailyEventBase): JsonElement? {
        val room = streamingRoom()
        val streamId = room.stream(streams(room), optStreamId)
        streams(room).remove(streamId)
        room.members.forEach { emit(it, stopped(streamId)) }
        return null
    }

    fun nativeUpdateLiveStream(nativePtr: Long, optRequestId: Long, json: String, optStreamId: String?) = request(nativePtr, optRequestId) {
        updateStream(Room::liveStreams, json, optStreamId)
    }

    fun nativeStopLiveStream(nativePtr: Long, optRequestId: Long, optStreamId: String?) = request(nativePtr, optRequestId) {
        stopStream(Room::liveStreams, optStreamId) { DailyEventBase.LiveStreamStopped(it) }
    }

    fun nativeStartRecording(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        val room = streamingRoom()
        val properties = CallClientKt.json.decodeFromString(StartRecordingProperties.serializer(), json)
        if (properties.forceNew != true && room.recordings.isNotEmpty()) fail("A recording is already running")
        val streamId = properties.instanceId ?: StreamId(UUID.randomUUID())
        if (streamId in room.recordings) fail("The recording ${streamId.id} is already running")
        val recordingId = RecordingId(UUID.randomUUID())
        room.recordings[streamId] = recordingId
        val status = RecordingStatus(recordingId, id, properties.streamingSettings?.layout, streamId)
        room.members.forEach { emit(it, DailyEventBase.RecordingStarted(status)) }
        JsonPrimitive(streamId.id.toString())
    }

    fun nativeUpdateRecording(nativePtr: Long, optRequestId: Long, json: String, optStreamId: String?) = request(nativePtr, optRequestId) {
        updateStream(Room::recordings, json, optStreamId)
    }

    fun nativeStopRecording(nativePtr: Long, optRequestId: Long, optStreamId: String?) = request(nativePtr, optRequestId) {
        stopStream(Room::recordings, optStreamId) { DailyEventBase.RecordingStopped(it) }
    }

    // ---- transcription ----

    fun nativeStartTranscription(nativePtr: Long, optRequestId: Long, json: String) = request(nativePtr, optRequestId) {
        val room = streamingRoom()
        if (room.transcription != null) fail("Transcription is already running")
        val properties = CallClientKt.json.decodeFromString(StartTranscriptionProperties.serializer(), json)
        @Suppress("DEPRECATION")
        val status = TranscriptionStatus(UUID.randomUUID().toString(), properties.language ?: "en", properties.tier, properties.model, id)
        room.transcription = status
        room.members.forEach { emit(it, DailyEventBase.TranscriptionStarted(status)) }
        null
    }

    fun nativeStopTranscription(nativePtr: Long, optRequestId: Long) = request(nativePtr, optRequestId) {
        val room = streamingRoom()
        room.transcription ?: fail("Transcription is not running")
        room.transcription = null
        room.members.forEach { emit(it, DailyEventBase.TranscriptionStopped(id, false)) }
        null
    }

    // ---- audio levels and network stats ----

    /**
     * The peak of the last samples written to this client's custom audio sources, from 0 to 1,
     * counting only the tracks that [viewer] receives.
     */
    private fun level(c: Client, viewer: Client = c): Float {
        val heard = participantFor(viewer, c).media!!.customAudio
        return c.customAudio.filterKeys { heard[co.torvavel.model.customtrack.CustomTrackName(it)]?.track != null }.values.maxOfOrNull { handle ->
            val samples = NativeObjects.get<NativeAudioTrack>(handle).source.lastSamples
            samples.maxOfOrNull { Math.abs(it.toInt()) }?.let { it / 32768f } ?: 0f
        } ?: 0f
    }

    /** Runs [action] every [periodMs] on the core's thread, until stopped. */
    private class Repeating(private val periodMs: Long, private val action: () -> Unit) : Runnable {
        @Volatile private var stopped = false

        override fun run() {
            synchronized(CallClientKt) {
                if (stopped) return
                action()
            }
            timers.postDelayed(this, periodMs.coerceAtLeast(10))
        }

        fun stop() {
            stopped = true
            timers.removeCallbacks(this)
        }
    }

    private fun repeat(periodMs: Long, action: () -> Unit) =
        Repeating(periodMs, action).also { timers.postDelayed(it, periodMs.coerceAtLeast(10)) }

    fun nativeStartLocalAudioLevelObserver(nativePtr: Long, optRequestId: Long, periodMs: Long) = request(nativePtr, optRequestId) {
        localLevelTask?.stop()
        val c = this
        localLevelTask = repeat(periodMs) { emit(c, DailyEventBase.LocalAudioLevel(level(c))) }
        null
    }

    fun nativeStopLocalAudioLevelObserver(nativePtr: Long, optRequestId: Long) = request(nativePtr, optRequestId) {
        localLevelTask?.stop() ?: fail("The local audio level observer is not running")
        localLevelTask = null
        null
    }

    fun nativeStartRemoteParticipantsAudioLevelObserver(nativePtr: Long, optRequestId: Long, periodMs: Long) = request(nativePtr, optRequestId) {
        remoteLevelTask?.stop()
        val c = this
        remoteLevelTask = repeat(periodMs) {
            emit(c, DailyEventBase.RemoteParticipantsAudioLevel(others(c).associate { it.id to level(it, c) }))
        }
        null
    }

    fun nativeStopRemoteParticipantsAudioLevelObserver(nativePtr: Long, optRequestId: Long) = request(nativePtr, optRequestId) {
        remoteLevelTask?.stop() ?: fail("The remote participants audio level observer is not running")
        remoteLevelTask = null
        null
    }

    /** A track of this client: its id, its source, the bytes that the source has sent, and whether it is published. */
    private class TrackSent(val id: String, val source: Any, val bytes: Long, val published: Boolean)

    private fun tracksSent(c: Client): List<TrackSent> {
        val publishing = c.publishingSettings
        val video = listOfNotNull(
            c.cameraTrack?.let { it to publishing.camera.isPublishing },
            c.screenTrack?.let { it to publishing.screenVideo.isPublishing },
        ) + c.customVideo.map { (name, handle) -> handle to (publishing.customVideo[co.torvavel.model.customtrack.CustomTrackName(name)]?.isPublishing ?: true) }
        val audio = c.customAudio.map { (name, handle) -> handle to (publishing.customAudio[co.torvavel.model.customtrack.CustomTrackName(name)]?.isPublishing ?: true) }
        return video.mapNotNull { (handle, published) ->
            val track = NativeObjects.get<NativeVideoTrack>(handle)
            track.source?.let { TrackSent(track.id, it, it.bytesSent.get(), published) }
        } + audio.map { (handle, published) ->
            val track = NativeObjects.get<NativeAudioTrack>(handle)
            TrackSent(track.id, track.source, track.source.samplesWritten.get() * 2, published)
        }
    }

    private fun startStats(c: Client) {
        c.bytesAtLastStats = tracksSent(c).associate { it.source to it.bytes }
        c.statsTask = repeat(STATS_INTERVAL_MS) {
            // A source counts from what it had sent at the last stats, or from nothing if it is new;
            // a removed track's source no longer counts.
            val tracks = tracksSent(c)
            c.sendRates = tracks.filter { it.published }.associate {
                it.id to (it.bytes - (c.bytesAtLastStats[it.source] ?: 0L)) * 8f * 1000 / STATS_INTERVAL_MS
            }
            c.bytesAtLastStats = tracks.associate { it.source to it.bytes }
            val sendBits = c.sendRates.values.sum()
            val previous = c.networkStats
            // What this client receives: the rates of the remote tracks that it is subscribed to.
            val received = others(c).sumOf { other ->
                val media = participantFor(c, other).media!!
                val tracks = listOf(media.camera.track, media.microphone.track, media.screenAudio.track, media.screenVideo.track) +
                    media.customAudio.values.map { it.track } + media.customVideo.values.map { it.track }
                tracks.sumOf { track -> track?.let { other.sendRates[it.id] }?.toDouble() ?: 0.0 }
            }.toFloat()
            c.networkStats = NetworkStats(
                DetailedNetworkStats(LatestStats(received, sendBits, System.currentTimeMillis().toFloat(), received, sendBits, 0f, 0f, 0f, 0f), 0f, 0f),
                100,
                Threshold.Good,
                previous.threshold,
            )
            emit(c, DailyEventBase.NetworkStatsUpdated(c.networkStats.stats, c.networkStats.quality, c.networkStats.threshold, c.networkStats.previousThreshold))
            // The active speaker is the loudest participant, if any is heard.
            val speaker = c.room?.members?.associateWith { level(it, c) }?.maxByOrNull { it.value }?.takeIf { it.value > 0f }?.key
            if (speaker?.id != c.activeSpeaker) {
                c.activeSpeaker = speaker?.id
                emit(c, DailyEventBase.ActiveSpeakerChanged(speaker?.let { participantFor(c, it) }))
            }
        }
    }

    private fun stopTimers(c: Client) {
        listOfNotNull(c.localLevelTask, c.remoteLevelTask, c.statsTask).forEach { it.stop() }
        c.localLevelTask = null
        c.remoteLevelTask = null
        c.statsTask = null
    }

    fun nativeGetNetworkStats(nativePtr: Long): String? = synchronized(this) {
        json.encodeToString(NetworkStats.serializer(), clients[nativePtr]!!.networkStats)
    }

    // ---- the natives of CallClientSharedContext ----

    internal fun customAudioSourceWrite(audioSource: Long, samples: ShortArray) {
        val source = NativeObjects.get<NativeAudioSource>(audioSource)
        source.lastSamples = samples
        source.samplesWritten.addAndGet(samples.size.toLong())
    }
}
