/*
 * Update offering only two of the four facing directions, serialized by lowercase entry name.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
@Suppress("EnumEntryName")
enum class FacingModeUpdate : Update<FacingModeUpdate> {
    user,
    environment,
}
