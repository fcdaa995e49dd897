/*
 * Parses a JSON object into a Participants snapshot, where the "local" key holds the local
 * participant and every other key is a UUID peer id.
 */
package co.torvavel

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.util.UUID

internal fun String.toParticipants(): Participants {
    val jsonObj = JSONObject(this)
    // There should always be a local participant.
    lateinit var local : Participant
    val all = mutableMapOf<PeerId, Participant>()
    jsonObj.keys().forEach { key ->
        val value = jsonObj.get(key)
        if (key=="local") {
            local = Json.decodeFromString<Participant>(value.toString())
            all[local.id] = local
        }
        else {
            // UUID.fromString throws IllegalArgumentException for a key that is not a UUID.
            val peerId = PeerId(UUID.fromString(key))
            all[peerId] = Json.decodeFromString<Participant>(value.toString())
        }
    }

    // Without a "local" key, reading local throws UninitializedPropertyAccessException.
    return Participants(local, all)
}
