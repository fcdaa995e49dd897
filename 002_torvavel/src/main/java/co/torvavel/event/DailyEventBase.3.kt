package co.torvavel.event

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The JSON "action" field picks the subclass by its SerialName, so an unknown action fails
 * decoding.
 */
@Serializable
@JsonClassDiscriminator(discriminator = "action")
sealed class DailyEventBase {
    abstract fun visit(visitor: DailyEventVisitor)

    /**
     * Participant defaults to null, so a payload without it still decodes.
     */
    @Serializable
    @SerialName("active-speaker-changed")
    internal data class ActiveSpeakerChanged(
        val participant: Participant? = null,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onActiveSpeakerChanged(participant)
        }
    }

    /**
     * Map keys go through PeerIdSerializer rather than the default key encoding.
     */
    @Serializable
    @SerialName("subscriptions-updated")
    internal data class SubscriptionsUpdated(
        val subscriptions: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, SubscriptionSettings>,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onSubscriptionsUpdated(subscriptions)
        }
    }

    @Serializable
    @SerialName("error")
    internal data class Error(
        val message: String,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onError(message)
        }
    }
}
