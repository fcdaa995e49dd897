/*
 * Models one decoded event message. The action tag says which kind of event it is, and every other
 * field is optional with a null default, so each event carries only the payload its action needs.
 */
package co.torvavel.event

import co.torvavel.model.CallState
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.ProfileSerializer
import kotlinx.serialization.Serializable

/**
 * Map keys of subscriptions and profiles go through PeerIdSerializer and ProfileSerializer instead
 * of their types' default serializers. Any field missing from the input decodes to null.
 */
@Serializable
internal data class DailyEvent(
    val action: Action,

    val participant: Participant? = null,

    val state: CallState? = null,

    val inputs: InputSettings? = null,

    val publishing: PublishingSettings? = null,

    val message: String? = null,

    val subscriptions: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, SubscriptionSettings>? = null,

    val profiles: Map<@Serializable(with = ProfileSerializer::class) SubscriptionProfile, MediaSubscriptionSettings>? = null,
)
