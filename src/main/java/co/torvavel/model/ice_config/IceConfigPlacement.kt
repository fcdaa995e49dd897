/*
 * Serializable placement choice whose three values are written and read as "front", "back" and
 * "replace".
 */
package co.torvavel.model.ice_config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class IceConfigPlacement {
  @SerialName(value = "front")
  Front,

  @SerialName(value = "back")
  Back,

  @SerialName(value = "replace")
  Replace,
}
