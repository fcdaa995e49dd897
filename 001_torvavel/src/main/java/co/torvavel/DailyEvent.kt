package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Only action is required; every other field is null when absent from input.
 */
@Serializable
data class DailyEvent (
    val action: Action,
    val participant: Participant? = null,
    val state: CallState? = null,
    val inputs: InputSettings? = null,
    val publishing: PublishingSettings? = null,
    val message: String? = null
) {
}
