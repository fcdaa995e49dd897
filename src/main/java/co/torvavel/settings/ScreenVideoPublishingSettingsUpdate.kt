package co.torvavel.settings

import kotlinx.serialization.Serializable

/** Describes any updates to be made for screen video publishing settings. */
@Serializable
public data class ScreenVideoPublishingSettingsUpdate(
    /** Update for whether screen video should publish. */
    val isPublishing: Update<StateBoolean>? = null,
    /** Update for screen send settings.*/
    val sendSettings: Update<VideoSendSettingsUpdate>? = null
) : Update<ScreenVideoPublishingSettingsUpdate> {

    /** Builder for publishing settings updates. */
    public class Builder {

        /**
         * Both values start null and stay null unless the matching with* method is called, so
         * unset settings reach the built update as null.
         */
        private var publishing: Update<StateBoolean>? = null
        private var sendSettings: Update<VideoSendSettingsUpdate>? = null

        /** Sets the update for publishing screen video. */
        public fun withPublishing(value: Update<StateBoolean>): Builder {
            this.publishing = value
            return this
        }

        /** Sets the update value for publishing screen video. */
        public fun withPublishing(enabled: Boolean): Builder {
            // StateBoolean.from wraps the plain flag so that both withPublishing overloads store
            // the same Update<StateBoolean>; whichever overload is called last wins.
            this.publishing = StateBoolean.from(enabled)
            return this
        }

        /** Sets the update for send settings. */
        public fun withSendSettings(value: Update<VideoSendSettingsUpdate>): Builder {
            this.sendSettings = value
            return this
        }

        /** Builds a [ScreenVideoPublishingSettingsUpdate] from the collected values. */
        public fun build(): ScreenVideoPublishingSettingsUpdate {
            return ScreenVideoPublishingSettingsUpdate(
                this.publishing,
                this.sendSettings
            )
        }
    }

    override fun toString(): String =
        "ScreenVideoPublishingSettingsUpdate(isPublishing=$isPublishing, sendSettings=$sendSettings)"
}
