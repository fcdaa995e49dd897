/*
 * Describes live stream endpoints as a sealed type whose JSON "preset" field picks the variant,
 * each variant holding a list of strings.
 */
package co.torvavel.model.livestream

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("preset")
sealed class LiveStreamEndpoints() {

  /**
   * Matches preset "preconfigured"; its list is read from the "preConfiguredEndpoints" key.
   */
  @Serializable
  @SerialName("preconfigured")
  data class Preconfigured(
    @SerialName("preConfiguredEndpoints")
    val preconfiguredEndpoints: List<String>
  ): LiveStreamEndpoints()

  @Serializable
  @SerialName("rtmpUrls")
  data class RTMPUrls(
    @SerialName("rtmpUrls")
    val rtmpUrls: List<String>
  ): LiveStreamEndpoints()

}
