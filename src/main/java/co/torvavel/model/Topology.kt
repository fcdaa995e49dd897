package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Constant names double as serialized values, so renaming them breaks decoding.
 */
@Serializable
enum class Topology {
    /** The call network topology has not been determined. */
    none,

    /** The call network topology is peer-to-peer. */
    peer,

    /** The call network topology is going through an SFU. */
    sfu
}
