package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Carries no fields, so it encodes as an empty object whatever T is.
 */
@Serializable
class Disable<T>: Update<T>, StateBoolean
