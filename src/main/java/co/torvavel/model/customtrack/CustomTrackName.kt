package co.torvavel.model.customtrack

import co.torvavel.util.CustomTrackNameSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Dedicated class for custom track names used when adding custom tracks.
 *
 * @property name The name used to identify the track
 */
@Serializable(with = CustomTrackNameSerializer::class)
data class CustomTrackName(val name: String)
