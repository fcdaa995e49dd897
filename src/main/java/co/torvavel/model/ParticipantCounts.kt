/*
 * Serializable pair of participant tallies, split into present and hidden counts.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantCounts(
    val present: Int,

    val hidden: Int
)
