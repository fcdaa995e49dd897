package co.torvavel

/**
 * Holds a snapshot of all [Participant]s in the call, including the local participant.
 *
 * @property all a map of [Participant]s referenced by their [PeerId], including the [local]
 *   participant.
 * @property local the "local" [Participant].
 */
class Participants(
    val local: Participant,
    val all: Map<PeerId, Participant>,
)
