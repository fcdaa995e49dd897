/*
 * Wraps a native track handle held as a Long.
 */
package co.torvavel

class MediaStreamTrack(
    val nativeTrack: Long,
) {
    /**
     * Appends the handle to the default class-and-hash string.
     */
    override fun toString(): String = super.toString() + nativeTrack
}
