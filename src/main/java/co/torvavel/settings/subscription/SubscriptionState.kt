/*
 * Lists the three subscription states; each serializes as the lowercase string given in its
 * SerialName.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class SubscriptionState {
    @SerialName(value = "subscribed")
    subscribed,

    @SerialName(value = "staged")
    staged,

    @SerialName(value = "unsubscribed")
    unsubscribed,
}
