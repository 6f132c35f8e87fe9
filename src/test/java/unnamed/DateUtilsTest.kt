/*
 * Checks that DateUtils.isSameDay accepts the same yyyyMMdd day and the day before, and rejects
 * two days back, null and a string that is not a day.
 */
package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The coin sign-in streak (J16) keeps going while the last signed day is today or yesterday. */
class DateUtilsTest {

    @Test
    fun streakDayWindow() {
        assertTrue(DateUtils.isSameDay("20261215", "20261215"))
        assertTrue(DateUtils.isSameDay("20261215", "20261214"))
        assertFalse(DateUtils.isSameDay("20261215", "20261213"))
        assertFalse(DateUtils.isSameDay("20261215", null))
        assertFalse(DateUtils.isSameDay("20261215", "not a day"))
    }
}
