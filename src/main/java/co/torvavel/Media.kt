/*
 * Serializable pairing of a camera and a microphone; both are required and have no defaults.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class Media(
    val camera: Camera,
    val microphone: Microphone
)
