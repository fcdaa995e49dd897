/*
 * Serializable participant permissions: a presence flag plus sets of send and admin permissions.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
@Suppress("KDocMissingDocumentation")
data class ParticipantPermissions(
    val hasPresence: Boolean,
    val canSend: Set<CanSendPermission>,
    val canAdmin: Set<CanAdminPermission>,
) {
}
