/*
 * Builds a tag and a text from each record and prints them at the given priority.
 */
package unnamed

import android.util.Log

/**
 * Writes log records to android.util.Log, tagged with the last part of the logger's name.
 */
object LogSink {
    /** android.util.Log rejects longer tags on older releases. */
    private const val MAX_TAG_LENGTH = 23

    fun log(loggerName: String, level: Int, message: String, thrown: Throwable?) {
        // A name without a dot is used whole. A last part of 30 characters is cut to its first 23.
        val tag = loggerName.substringAfterLast('.').take(MAX_TAG_LENGTH)
        val text = if (thrown != null) message + "\n" + Log.getStackTraceString(thrown) else message
        Log.println(level, tag, text)
    }
}
