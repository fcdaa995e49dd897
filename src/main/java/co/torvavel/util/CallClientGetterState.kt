/*
 * Keeps a local snapshot of a call client's state: every field is seeded once in init from the
 * client's native getters, then kept current by the on... event methods, most of which just
 * replace one field. The participant map is the one collection that is edited in place. It is
 * keyed by participant id, and it moves the local participant's entry when that participant
 * arrives with a new id. participants() returns a copy of that map together with the local
 * participant, so a caller's snapshot does not change when later events arrive.
 */
package co.torvavel.util

import android.util.Log
import co.torvavel.CallClient
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.Participants
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings

class CallClientGetterState(callClient: CallClient) {
    /**
     * Copies participantsById into a new HashMap, so later joins, leaves and updates do not alter
     * a Participants value already handed out. The function is declared above the field but only
     * runs after construction, when the map is filled.
     */
    fun participants() = Participants(
        this.localParticipant,
        HashMap<ParticipantId, Participant>().also {
            it.putAll(participantsById)
        }
    )

    private val participantsById = HashMap<ParticipantId, Participant>()
    /**
     * Has no initializer; init assigns it from participantsNative().local, and it is replaced
     * whenever a joined or updated participant is flagged as local.
     */
    private var localParticipant: Participant
    var activeSpeaker: Participant? = null
    var callState: CallState = CallState.initialized
    /**
     * Set only when the state becomes joined and cleared on left; any other state keeps the last
     * value.
     */
    var callConfiguration: CallConfiguration? = null
    var inputs: InputSettings
    var publishing: PublishingSettings
    var subscriptions: Map<ParticipantId, SubscriptionSettings> = emptyMap()
    var participantsAudioLevel: Map<ParticipantId, Float> = emptyMap()
    var localAudioLevel: Float = 0f
    var subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>
    var availableDevices: AvailableDevices
    var participantCounts: ParticipantCounts
    /**
     * onNetworkStatsUpdated accepts only non-null stats, so this can be null only from the value
     * read in init.
     */
    var networkStats: NetworkStats?

    init {
        // Every var without an initializer must be assigned here before the object is usable, so a
        // new field of that kind needs a line in this block.
        inputs = callClient.inputsNative()
        publishing = callClient.publishingNative()
        availableDevices = callClient.availableDevicesNative()
        val participants = callClient.participantsNative()
        participantsById.putAll(participants.all)
        localParticipant = participants.local
        subscriptionProfiles = callClient.subscriptionProfilesNative()
        // Not read from the client; it stays at zero counts until the first
        // onParticipantCountsUpdated.
        participantCounts = ParticipantCounts(0, 0)
        networkStats = callClient.getNetworkStatsNative()

    }

    fun onCallStateUpdated(newCallState: CallState, callConfiguration: CallConfiguration?) {
        this.callState = newCallState
        // On left, every entry except the local participant is dropped, e.g. {L, A, B} becomes
        // {L}, so participants() still reports the local participant after leaving.
        when (newCallState) {
            CallState.joined -> {
                this.callConfiguration = callConfiguration
            }
            CallState.left -> {
                this.participantsById.clear()
                this.participantsById[localParticipant.id] = localParticipant
                this.callConfiguration = null
            }
            else -> {}
        }
    }

    fun onInputsUpdated(newInputs: InputSettings) {
        this.inputs = newInputs
    }

    fun onPublishingUpdated(newPublishing: PublishingSettings) {
        this.publishing = newPublishing
    }

    fun onParticipantLeft(participant: Participant) {
        // remove returns null when the id was not tracked; that case is only logged and nothing
        // else changes.
        val current = participantsById.remove(participant.id)
        if (current == null) {
            Log.e(
                "CallClientGetterState",
                "Got onParticipantLeft for non-existent participant ${participant.id}"
            )
        }
    }

    fun onParticipantJoined(participant: Participant) {
        // If we have currently marked another participant as local, use the new
        // participant's ID
        if (participant.info.isLocal && participant.id != this.localParticipant.id) {
            Log.i(
                "CallClientGetterState",
                "onParticipantJoined: Local participant ID changed to ${participant.id}"
            )

            // The entry under the old local id is dropped before the new one is stored, so the map
            // never holds two local entries; e.g. local X with map {X, A} joining as Y gives {Y,
            // A}.
            this.participantsById.remove(localParticipant.id)
            this.participantsById[participant.id] = participant
        } else {
            val current = participantsById.put(participant.id, participant)
            // A repeated join for the local participant is expected and not logged; in both cases
            // the new object replaces the stored one.
            if (current != null && !participant.info.isLocal) {
                Log.e(
                    "CallClientGetterState",
                    "Got onParticipantJoined for existing participant ${participant.id}"
                )
            }
        }

        // localParticipant is reassigned only after the map update, because the branch above still
        // needs the old local id.
        if (participant.info.isLocal) {
            localParticipant = participant
        }
    }

    fun onParticipantUpdated(participant: Participant) {
        if (participant.info.isLocal && participant.id != this.localParticipant.id) {
            Log.i(
                "CallClientGetterState",
                "onParticipantUpdated: Local participant ID changed to ${participant.id}"
            )

            this.participantsById.remove(localParticipant.id)
            this.participantsById[participant.id] = participant
        } else {
            val current = participantsById.put(participant.id, participant)
            // An update for an unknown id is still inserted into the map; the mismatch is only
            // logged.
            if (current == null) {
                Log.e(
                    "CallClientGetterState",
                    "Got onParticipantUpdated for non-existent participant ${participant.id}"
                )
            }
        }

        if (participant.info.isLocal) {
            localParticipant = participant
        }
    }

    fun onActiveSpeakerChanged(newActiveSpeaker: Participant?) {
        this.activeSpeaker = newActiveSpeaker
    }

    fun onSubscriptionsUpdated(newSubscriptions: Map<ParticipantId, SubscriptionSettings>) {
        this.subscriptions = newSubscriptions
    }

    fun onRemoteParticipantsAudioLevel(newParticipantsAudioLevel: Map<ParticipantId, Float>) {
        this.participantsAudioLevel = newParticipantsAudioLevel
    }

    fun onLocalAudioLevel(newLocalAudioLevel: Float) {
        this.localAudioLevel = newLocalAudioLevel
    }

    fun onSubscriptionProfilesUpdated(newSubscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) {
        this.subscriptionProfiles = newSubscriptionProfiles
    }

    fun onAvailableDevicesUpdated(newAvailableDevices: AvailableDevices) {
        this.availableDevices = newAvailableDevices
    }

    fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) {
        this.participantCounts = newParticipantCounts
    }

    fun onNetworkStatsUpdated(newNetworkStats: NetworkStats) {
        this.networkStats = newNetworkStats
    }
}
