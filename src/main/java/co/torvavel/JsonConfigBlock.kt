/*
 * Configures a JSON builder to skip keys it does not recognise and to write null values
 * explicitly.
 */
package co.torvavel

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigBlock : (JsonBuilder) -> Unit {
  override fun invoke(builder: JsonBuilder) {
    builder.run {
      ignoreUnknownKeys = true
      explicitNulls = true
    }
  }
}
