package co.torvavel.model

import kotlinx.serialization.Serializable

/*
 A constraint for setting the video height.

 @property max Maximum video height
 @property ideal Ideal video height
 */
@Serializable
data class HeightConstraints(
    val max: Int? = null,
    val ideal: Int? = null
)
