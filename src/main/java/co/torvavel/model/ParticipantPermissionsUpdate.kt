/*
 * Serializable permission fields that all default to null, so decoded input may omit any of them.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
@Suppress("KDocMissingDocumentation")
data class ParticipantPermissionsUpdate(
    val hasPresence: Boolean? = null,
    val canSend: Set<CanSendPermission>? = null,
    val canAdmin: Set<CanAdminPermission>? = null,
)
