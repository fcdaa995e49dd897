/*
 * Declares JNI entry points whose bodies live in a native library rather than in Kotlin. new
 * receives a CallClient and returns a Long handle, and every instance function takes that handle
 * as its first argument. Settings, device lists and participants cross the boundary as strings,
 * while call state comes back as an Int.
 */
package co.torvavel

// Static functions.
internal external fun initialize()

// Constructor.
internal external fun new(obj: CallClient): Long

// Instance methods.
internal external fun nativeAddListener(nativeCallClient: Long)
internal external fun nativeRemoveListener(nativeCallClient: Long)
internal external fun join(
    nativeCallClient: Long,
    url: String,
    clientSettings: String,
): String
internal external fun nativeInputs(nativeCallClient: Long): String
internal external fun nativePublishing(nativeCallClient: Long): String
internal external fun nativeParticipants(nativeCallClient: Long): String
internal external fun updateInputs(nativeCallClient: Long, inputSettings: String): String
internal external fun updatePublishing(nativeCallClient: Long, publishingSettings: String, inputSettings: String): String
internal external fun nativeLeave(nativeCallClient: Long)
internal external fun nativeCallState(nativeCallClient: Long): Int
internal external fun nativeDestroy(nativeCallClient: Long)

// Instance methods (context).
internal external fun nativeAvailableDevices(nativeCallClient: Long): String

// Static methods (context).
internal external fun nativeCleanup()
