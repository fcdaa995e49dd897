package co.torvavel.settings

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer
import kotlinx.serialization.Serializable

/**
 * These settings specify how camera, microphone, screen video, and custom audio or video tracks are published.
 *
 * @property camera The publishing settings for the camera.
 * @property microphone The publishing settings for the microphone.
 * @property customVideo A map specifying publishing settings for custom video tracks.
 * The keys of the map are custom track names.
 * @property customAudio A map specifying publishing settings for custom audio tracks.
 * The keys of the map are custom track names.
 * @property screenVideo The publishing settings for screen video.
 */
@Serializable
data class PublishingSettings(
    val camera: CameraPublishingSettings,
    val microphone: MicrophonePublishingSettings,
    val customVideo: Map<
            @Serializable(with = CustomTrackNameSerializer::class)
            CustomTrackName,
            CustomVideoTrackPublishingSettings>,
    val customAudio: Map<
            @Serializable(with = CustomTrackNameSerializer::class)
            CustomTrackName,
            CustomAudioTrackPublishingSettings>,
    val screenVideo: ScreenVideoPublishingSettings,
)
