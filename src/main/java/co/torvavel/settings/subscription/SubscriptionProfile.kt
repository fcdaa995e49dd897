/*
 * Profile with an optional id that doubles as its own Update.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import co.torvavel.util.ProfileSerializer

import kotlinx.serialization.Serializable

/**
 * Encoded by ProfileSerializer instead of the generated serializer.
 */
@Serializable(with = ProfileSerializer::class)
data class SubscriptionProfile(val id: String? = null) : Update<SubscriptionProfile>
