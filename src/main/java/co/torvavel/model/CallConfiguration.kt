/*
 * Holds the settings for joining a call room as one immutable value that kotlinx.serialization can
 * encode and decode.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so serialized input may leave them out; every other field,
 * including the Boolean flags and the recording mode, must be present when decoding.
 */
@Serializable
data class CallConfiguration(
    val roomName: String,
    val initialUserName: String? = null,
    val userId: String? = null,
    val isOwner: Boolean,
    val initialCameraEnabled: Boolean,
    val initialMicrophoneEnabled: Boolean,
    val recordingMode: RecordingMode,
    val roomExpiration: Long? = null,
    val tokenExpiration: Long? = null,
    val roomNotBefore: Long? = null,
    val tokenNotBefore: Long? = null,
    val ejectAtRoomExpiration: Boolean,
    val ejectAtTokenExpiration: Boolean,
    val permissionsOnJoin: ParticipantPermissions,
    val defaultStreamingEndpoints: List<StreamingEndpoint>,
    val terseLoggingEnabled: Boolean
)
