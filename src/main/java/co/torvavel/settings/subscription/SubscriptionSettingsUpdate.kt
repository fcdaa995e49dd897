/*
 * Carries a serializable settings update with an optional profile update and an optional media
 * update. Both are null by default and encoded through UpdateSerializer, with ProfileSerializer
 * handling the profile payload. The nested Builder gathers the two parts through chained with*
 * calls, and build() passes them to the constructor.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import co.torvavel.util.ProfileSerializer
import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class SubscriptionSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    public val profile: Update<@Serializable(with = ProfileSerializer::class) SubscriptionProfile>? = null,
    @Serializable(with = UpdateSerializer::class)
    public val media: Update<MediaSubscriptionSettingsUpdate>? = null
) : Update<SubscriptionSettingsUpdate>, SubscriptionStateUpdate {

    /**
     * Each with* call overwrites its field and returns this same builder, so calls chain; fields
     * never set stay null.
     */
    public class Builder {
        private var profile: Update<SubscriptionProfile>? = null

        private var media: Update<MediaSubscriptionSettingsUpdate>? = null

        public fun build(): SubscriptionSettingsUpdate = SubscriptionSettingsUpdate(profile, media)

        public fun withProfile(value: Update<SubscriptionProfile>): Builder =
            this.apply { profile = value }

        public fun withMedia(value: Update<MediaSubscriptionSettingsUpdate>): Builder =
            this.apply { media = value }
    }
}
