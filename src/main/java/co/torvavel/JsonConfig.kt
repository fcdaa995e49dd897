/*
 * Sets up Json decoding to skip unknown keys and encoding to write null properties explicitly.
 */
package co.torvavel

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfig : (JsonBuilder) -> Unit {

    override fun invoke(builder: JsonBuilder) {
        builder.apply {
            ignoreUnknownKeys = true
            explicitNulls = true
        }
    }
}
