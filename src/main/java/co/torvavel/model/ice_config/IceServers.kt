/*
 * Serializable server entry that requires urls; username and credential default to null when
 * absent.
 */
package co.torvavel.model.ice_config

import kotlinx.serialization.Serializable

@Serializable
data class IceServers(
  val username: String? = null,
  val credential: String? = null,
  val urls: List<String>,
)
