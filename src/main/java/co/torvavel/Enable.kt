/*
 * Serializable class with no fields that is both an Update and a StateBoolean.
 */
package co.torvavel

import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
class Enable<T : Any> : Update<T>, StateBoolean
