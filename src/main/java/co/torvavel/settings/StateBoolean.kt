package co.torvavel.settings

/**
 * An on/off setting; [Enable] and [Disable] are its two values.
 */
interface StateBoolean {
    companion object {
        fun from(enabled: Boolean): Update<Nothing> = if (enabled) Enable() else Disable()
    }
}
