package co.torvavel.model

/**
 * Message recipient specifier.
 */
sealed class Recipient {
    /**
     * Addresses all participants.
     */
    object All : Recipient()

    /**
     * Addresses a specific participant.
     *
     * @property id The ID of the participant.
     */
    data class Participant(val id: ParticipantId) : Recipient()
}
