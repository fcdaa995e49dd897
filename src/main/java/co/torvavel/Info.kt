/*
 * Serializable record of a user's join time, local and owner flags, and identity.
 */
package co.torvavel

import co.torvavel.util.DateAsLongSerializer
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Only isLocal and isOwner lack defaults, so decoding input must supply them.
 */
@Serializable
data class Info (
    @Serializable(with=DateAsLongSerializer::class)
    val joinedAt: Date? = null,
    val isLocal: Boolean,
    val isOwner: Boolean,
    val userId: String? = null,
    val userName: String? = null
)
