package co.torvavel

/**
 * Sealed, so every implementation must be in this module and package.
 */
sealed interface StateBoolean
