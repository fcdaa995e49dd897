/*
 * Serializable list of ICE servers; placement defaults to null when missing from the input.
 */
package co.torvavel.model.ice_config

import kotlinx.serialization.Serializable

@Serializable
data class IceConfig(
  val placement: IceConfigPlacement? = null,
  val iceServers: List<IceServers>,
)
