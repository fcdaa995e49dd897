package co.torvavel.settings

/**
 * Marks the settings builders, so a nested builder block can't reach the builder around it.
 */
@DslMarker
annotation class SettingsBuilderAnnotation
