/*
 * Formats and compares dates through one SimpleDateFormat per thread, which is re-pointed to the
 * requested pattern on each use. getFormatter hands out that shared per-thread instance after
 * applyPattern, so a returned formatter holds its pattern only until the next call on the same
 * thread changes it. format swallows errors and returns null, and isSameDay parses both strings in
 * the yyyyMMdd form before comparing them.
 */
package unnamed

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object DateUtils {

    /**
     * ThreadLocal because SimpleDateFormat is not thread-safe; each thread builds its own with
     * Locale.US, so output doesn't follow the device locale.
     */
    private val formatter: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        public override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat(DATE_TIME_PATTERN_SECOND, Locale.US)
        }
    }

    private fun getFormatter(pattern: String): SimpleDateFormat {
        val formatter = formatter.get()!!
        formatter.applyPattern(pattern)
        return formatter
    }

    fun formatNow(pattern: String): String? {
        return format(pattern, Date())
    }

    fun format(pattern: String, date: Date): String? {
        // Stays null when applyPattern rejects the pattern with IllegalArgumentException or
        // formatting fails.
        var result: String? = null
        try {
            val dateFormat: DateFormat = getFormatter(pattern)
            result = dateFormat.format(date)
        } catch (ignored: Exception) {
        }
        return result
    }

    /**
     * 比较是否是同一天
     */
    fun isSameDay(date1: String?, date2: String?): Boolean {
        var isSameDay = false
        if (!date1.isNullOrEmpty() && !date2.isNullOrEmpty()) {
            try {
                val sdf: SimpleDateFormat = getFormatter(DATE_PATTERN_DAY)
                val datetime1 = sdf.parse(date1)
                val datetime2 = sdf.parse(date2)
                if (datetime1 != null && datetime2 != null) {
                    // 注意，将解析的时间变为00:00:00，避免同一天比较的时候，时间却不一样导致出错
                    val temp = datetime1.time - datetime2.time
                    // The millisecond gap is compared with <= against DAY_MILLIS (86 400 000); an
                    // empty or null input, or a parse failure, leaves the result false.
                    if (abs(temp) <= DAY_MILLIS) {
                        isSameDay = true
                    }
                }
            } catch (ex: Exception) {
            }
        }
        return isSameDay
    }

    const val DATE_TIME_PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss"
    const val DATE_PATTERN_DAY = "yyyyMMdd"
    const val DATE_TIME_PATTERN_MINUTE = "yyyy-MM-dd HH:mm"

    private const val SECOND_MILLIS: Long = 1000
    private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
    /**
     * 24 * 60 * 60 * 1000 = 86 400 000 ms.
     */
    private const val DAY_MILLIS = 24 * HOUR_MILLIS
}
