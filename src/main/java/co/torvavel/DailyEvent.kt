/*
 * Serializable event: a required action plus an optional participant, call state, inputs,
 * publishing settings and message, each defaulting to null.
 */
package co.torvavel

import co.torvavel.event.Action
import kotlinx.serialization.Serializable

@Serializable
internal data class DailyEvent (
    val action: Action,
    val participant: Participant? = null,
    val state: CallState? = null,
    val inputs: InputSettings? = null,
    val publishing: PublishingSettings? = null,
    val message: String? = null
) {
}
