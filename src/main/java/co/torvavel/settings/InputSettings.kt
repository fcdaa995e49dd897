/*
 * Groups the camera, microphone, screen video and named custom video and audio track input
 * settings into one serializable record.
 */
package co.torvavel.settings

import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.util.CustomTrackNameSerializer

@kotlinx.serialization.Serializable
public data class InputSettings (

    var camera: CameraInputSettings,

    var microphone: MicrophoneInputSettings,

    var customVideo: Map<@kotlinx.serialization.Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, CustomTrackInputSettings>,

    var customAudio: Map<@kotlinx.serialization.Serializable(with = CustomTrackNameSerializer::class) CustomTrackName, CustomTrackInputSettings>,

    var screenVideo: ScreenVideoInputSettings,
)
