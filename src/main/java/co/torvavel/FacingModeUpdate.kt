/*
 * Offers the same two facing choices as FacingMode, but each constant is itself an Update.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
enum class FacingModeUpdate : Update<FacingModeUpdate> {
    user,
    environment
}
