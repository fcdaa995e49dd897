/*
 * Lists the kinds of event messages. kotlinx.serialization maps each kind to the kebab-case string
 * in the serialized action field.
 */
package co.torvavel.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class Action {
    @SerialName("call-state-updated")
    callStateUpdated,

    @SerialName("inputs-updated")
    inputsUpdated,

    @SerialName("publishing-updated")
    publishingUpdated,

    @SerialName("participant-joined")
    participantJoined,

    @SerialName("participant-updated")
    participantUpdated,

    @SerialName("participant-left")
    participantLeft,

    @SerialName("active-speaker-changed")
    activeSpeakerChanged,

    /**
     * This constant has no SerialName, so it is matched by its own name, error.
     */
    error,

    @SerialName("subscriptions-updated")
    subscriptionsUpdated,

    @SerialName("subscription-profiles-updated")
    subscriptionProfilessUpdated,
}
