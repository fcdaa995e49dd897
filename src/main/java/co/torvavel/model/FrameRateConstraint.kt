package co.torvavel.model

import kotlinx.serialization.Serializable

/*
 A constraint for setting the frame rate.

 @property max Maximum frame rate
 @property ideal Ideal frame rate
 */
@Serializable
data class FrameRateConstraint(val max: Float? = null, val ideal: Float? = null)
