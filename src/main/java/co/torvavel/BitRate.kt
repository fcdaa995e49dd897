package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Settings for the bit rate min and max.
 *
 * @property bitRate Int value.
 */
@Serializable
data class BitRate internal constructor(
	/** Int value. */
	var bitRate: Int? = null,
) : Update<BitRate>
