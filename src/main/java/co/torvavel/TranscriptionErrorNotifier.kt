/*
 * Captures one error string and passes it to onTranscriptionError of whichever listener this is
 * invoked with.
 */
package co.torvavel

internal class TranscriptionErrorNotifier(private val error: String) : (CallClientListener) -> Unit {

    override fun invoke(listener: CallClientListener) = listener.onTranscriptionError(error)
}
