/*
 * Serializable enum with three values: none, peer and sfu.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
enum class Topology {
    none, peer, sfu
}
