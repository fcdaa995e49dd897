/*
 * Serializable reasons a participant left: becoming hidden or leaving the call.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
enum class ParticipantLeftReason {
    hidden,

    leftCall
}
