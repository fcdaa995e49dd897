package co.torvavel

/**
 * Listener for events originating from the video SDK.
 */
@Suppress("unused")
interface CallClientListener {
    /**
     * Emitted when the state of the call changes.
     *
     * @param state new state of the call.
     */
    fun onCallStateUpdated(state: CallState) {}

    /**
     * Emitted when the input device settings change.
     *
     * @param inputSettings new input device settings.
     */
    fun onInputsUpdated(inputSettings: InputSettings) {}

    /**
     * Emitted when the publishing settings change.
     *
     * @param publishingSettings new publishing settings.
     */
    fun onPublishingUpdated(publishingSettings: PublishingSettings) {}

    /**
     * Emitted when a participant leaves.
     *
     * @param participant participant that left the call.
     */
    fun onParticipantLeft(participant: Participant) {}

    /**
     * Emitted when a participant joins.
     *
     * @param participant new participant.
     */
    fun onParticipantJoined(participant: Participant) {}

    /**
     * Emitted when a participant info or any of its media info changes.
     *
     * @param participant updated participant.
     */
    fun onParticipantUpdated(participant: Participant) {}

    /**
     * Emitted when an error occurs.
     *
     * @param message string representing the error.
     */
    fun onError(message: String) {}
}
