/*
 * Serializable, mutable zoom ratio that is null unless set, and is itself an Update.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ZoomRatio(var zoomRatio: Double? = null) : Update<ZoomRatio>
