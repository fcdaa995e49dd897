/*
 * Serializable optional flags for microphone, camera and screen share, defaulting null.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteInputsEnabledUpdate(
    val microphone: Boolean? = null,
    val camera: Boolean? = null,
    val screenShare: Boolean? = null,
)
