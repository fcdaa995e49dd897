package co.torvavel

/**
 * Marks the parts of the API that may still change.
 */
annotation class ExperimentalDailyApi
