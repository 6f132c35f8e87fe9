/*
 * Compares levels by intValue, so custom levels fall in by number. For example, WARNING (900) and
 * SEVERE map to WARN, and CONFIG (700) maps to DEBUG.
 */
package unnamed

import android.util.Log
import java.util.logging.Level
import java.util.logging.LogRecord

/**
 * Maps java.util.logging levels onto android.util.Log priorities.
 */
object LogLevelMapper {
    /** Above INFO is WARN, INFO is INFO, and anything finer is DEBUG. */
    fun level(record: LogRecord): Int = when {
        record.level.intValue() > Level.INFO.intValue() -> Log.WARN
        record.level.intValue() == Level.INFO.intValue() -> Log.INFO
        else -> Log.DEBUG
    }
}
