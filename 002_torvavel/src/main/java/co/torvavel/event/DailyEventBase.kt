package co.torvavel.event

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantLeftReason
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The base of all Daily events.
 */
@Serializable
@JsonClassDiscriminator("action")
abstract class DailyEventBase {

    /**
     * Accepts a visitor and calls the method on the visitor corresponding to this event
     * along with any additional data for that event.
     *
     * @param visitor the [DailyEventVisitor] that should be called with this event.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * A new participant has joined the call.
     *
     * @property participant the participant.
     */
    @Serializable
    @SerialName("participant-joined")
    data class ParticipantJoined(
        val participant: Participant
    ) : DailyEventBase() {
        // Each subclass forwards to exactly one visitor method, so a new event type needs its own
        // method on DailyEventVisitor.
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantJoined(participant)
        }
    }

    /**
     * An existing participant has been updated.
     *
     * @property participant the participant.
     */
    @Serializable
    @SerialName("participant-updated")
    data class ParticipantUpdated(
        val participant: Participant
    ) : DailyEventBase() {
        /**
         * Joined and updated carry the same payload, so only the "action" value and this dispatch
         * tell them apart.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantUpdated(participant)
        }
    }

    /**
     * An existing participant has left the call.
     *
     * @property participant the participant.
     * @property leftReason why they left the call.
     */
    @Serializable
    @SerialName("participant-left")
    data class ParticipantLeft(
        val participant: Participant,
        val leftReason: ParticipantLeftReason
    ) : DailyEventBase() {
        /**
         * Decoded when the JSON "action" field is "participant-left"; the visitor gets the leave
         * reason along with the participant, so handlers never need the event object itself.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantLeft(participant, leftReason)
        }
    }

}
