/*
 * Holds an optional height as a serializable update of its own type.
 */
package co.torvavel.settings

@kotlinx.serialization.Serializable
public data class Height (

    var height: Int? = null

): Update<Height>
