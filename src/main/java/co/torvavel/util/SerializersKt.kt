/*
 * Holds a shared JSON configuration and map serializers for subscription-settings updates keyed by
 * participant or by profile. It also holds a parser that turns a participants JSON object into a
 * Participants value. The parser uses org.json to walk the top-level keys and
 * kotlinx.serialization to decode each entry.
 */
package co.torvavel.util

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.model.Participants
import co.torvavel.settings.Update
import co.torvavel.settings.subscription.MediaSubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettingsUpdate

import java.util.UUID

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import org.json.JSONObject

/**
 * ignoreUnknownKeys lets payloads carry fields that the models lack without failing to decode.
 */
private val json =
    Json {
        ignoreUnknownKeys = true
        explicitNulls = true
    }

val subscriptionSettingsUpdatesByIdSerializer: KSerializer<Map<ParticipantId, Update<SubscriptionSettingsUpdate>>> =
    MapSerializer(ParticipantId.serializer(), UpdateSerializer(SubscriptionSettingsUpdate.serializer()))

val subscriptionSettingsUpdatesByProfileSerializer: KSerializer<Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>> =
    MapSerializer(SubscriptionProfile.serializer(), UpdateSerializer(SubscriptionSettingsUpdate.serializer()))

val subscriptionProfileSettingsUpdatesByProfileSerializer: KSerializer<Map<SubscriptionProfile, Update<MediaSubscriptionSettingsUpdate>>> =
    MapSerializer(SubscriptionProfile.serializer(), UpdateSerializer(MediaSubscriptionSettingsUpdate.serializer()))

fun String.toParticipants(): Participants {
    val jsonObj = JSONObject(this)

    lateinit var local: Participant
    val remote = linkedMapOf<ParticipantId, Participant>()

    // The "local" entry is also stored in remote under its own id; every other key must be a UUID
    // string, or UUID.fromString throws IllegalArgumentException.
    for (key in jsonObj.keys()) {
        val value = jsonObj[key]
        if (key == "local") {
            local = json.decodeFromString(value.toString())
            remote[local.id] = local
        } else {
            val id = ParticipantId(UUID.fromString(key))
            val participant = json.decodeFromString<Participant>(value.toString())
            remote[id] = participant
        }
    }

    // If no "local" key was seen, reading local here throws UninitializedPropertyAccessException.
    return Participants(local, remote)
}
