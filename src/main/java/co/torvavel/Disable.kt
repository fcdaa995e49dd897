/*
 * Serializable generic class with no properties that is both an Update<T> and a StateBoolean.
 */
package co.torvavel

import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
class Disable<T>: Update<T>, StateBoolean
