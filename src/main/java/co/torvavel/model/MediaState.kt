package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Indicates the current state of the microphone or camera. The state can be one of the following:
 */
@Serializable
public enum class MediaState {
  /**
   * Access to the camera or microphone is blocked. This could be due to not having permission granted, or OS level blocking. It is recommended to encourage the user to change their settings to unblock.
   */
  blocked,

  /**
   * The camera or microphone are off. This could be due to a local or remote action or due to bandwidth constraints. If it is a bandwidth issue, the `offReason` field will show `bandwidth`
   */
  off,

  /**
   * There is another device on the call that wishes to send an audio or video stream. In certain circumstances an application might wish to encourage the user to enable their microphone or camera.
   */
  receivable,

  /**
   * The microphone or camera is starting up
   */
  loading,

  /**
   * The microphone or camera is on and working properly
   */
  playable,

  /**
   * The microphone or camera has stopped working unexpectedly
   */
  interrupted,
}
