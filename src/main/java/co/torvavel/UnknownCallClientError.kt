/*
 * Exception type with no message or extra fields.
 */
package co.torvavel

class UnknownCallClientError : Exception() {
}
