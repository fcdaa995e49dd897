/*
 * Serializable record whose joinedAt Date is encoded through DateAsLongSerializer; isLocal and
 * isOwner have no defaults and must be supplied, while the other fields default to null.
 */
package co.torvavel.model

import co.torvavel.util.DateAsLongSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Info(
    @Serializable(DateAsLongSerializer::class)
    val joinedAt: Date? = null,
    val isLocal: Boolean,
    val isOwner: Boolean,
    val userId: String? = null,
    val userName: String? = null,
    val permissions: ParticipantPermissions? = null
)
