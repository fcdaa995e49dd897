package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Allows clients to change inputs and publishing settings.
 */
@ExperimentalDailyApi
@Serializable
public data class ClientSettingsUpdate(
    /**
     * Updates the client's inputs.
     */
    @SerialName("inputs")
    val inputSettings: Update<InputSettingsUpdate>? = null,

    /**
     * Updates the client's publishing.
     */
    @SerialName("publishing")
    val publishingSettings: Update<PublishingSettingsUpdate>? = null,
)
