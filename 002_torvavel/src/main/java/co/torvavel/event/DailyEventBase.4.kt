package co.torvavel.event

import co.torvavel.model.ParticipantId
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.ProfileSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

// Events are told apart by the "action" field when serialized.
@JsonClassDiscriminator("action")
@Serializable
public sealed class DailyEventBase {

    /**
     * The SerialName is the "action" value matched when decoding, so renaming it stops events of
     * this kind from being recognised.
     */
    @Serializable
    @SerialName("local-audio-level")
    public data class LocalAudioLevel(
        val audioLevel: Float
    ) : DailyEventBase() {
        /**
         * Passes only the payload to the matching callback, so each new subtype needs its own
         * DailyEventVisitor method.
         */
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onLocalAudioLevel(audioLevel)
        }
    }

    /**
     * Map keys are written through PeerIdSerializer, not ParticipantId's default form.
     */
    @Serializable
    @SerialName("remote-participants-audio-level")
    public data class RemoteParticipantsAudioLevel(
        val participantsAudioLevel: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, Float>
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRemoteParticipantsAudioLevel(participantsAudioLevel)
        }
    }

    @Serializable
    @SerialName("subscription-profiles-updated")
    public data class SubscriptionProfilesUpdated(
        val profiles: Map<@Serializable(with = ProfileSerializer::class) SubscriptionProfile, MediaSubscriptionSettings>
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onSubscriptionProfilesUpdated(profiles)
        }
    }
}
