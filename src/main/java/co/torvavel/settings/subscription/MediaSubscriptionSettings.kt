package co.torvavel.settings.subscription

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer
import kotlinx.serialization.Serializable

/**
 * The MediaSubscriptionSettings describe the subscription settings for each
 * kind of media track, such as microphone, camera, screen and custom tracks.
 */
@Serializable
data class MediaSubscriptionSettings(
    val microphone: AudioSubscriptionSettings,
    val camera: VideoSubscriptionSettings,
    val screenAudio: AudioSubscriptionSettings,
    val screenVideo: VideoSubscriptionSettings,
    val customAudio: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, AudioSubscriptionSettings>,
    val customVideo: Map<@Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, VideoSubscriptionSettings>,
)
