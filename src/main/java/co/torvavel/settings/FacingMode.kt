/*
 * Serializable set of four facing directions, encoded by their lowercase entry names.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
@Suppress("EnumEntryName", "unused")
enum class FacingMode {
    user,
    environment,
    left,
    right,
}
