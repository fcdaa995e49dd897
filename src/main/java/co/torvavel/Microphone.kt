package co.torvavel

import kotlinx.serialization.Serializable

/** Represents the state of a microphone. */
@Serializable
public data class Microphone(
  /** The microphone's media state. */
  val state: MediaState,
  /** Describes the subscription state of the microphone's track. */
  val subscribed: TrackSubscriptionState,
  /** The microphone's track, serialized as a long. */
  @Serializable(with = AudioTrackAsLongSerializer::class) var track: MediaStreamTrack? = null
)
