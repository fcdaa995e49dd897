package co.torvavel.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The keys of a JSON object are plain strings.
 */
object DailyJsonElementObjectKeySerializer: KSerializer<String> by String.serializer()
