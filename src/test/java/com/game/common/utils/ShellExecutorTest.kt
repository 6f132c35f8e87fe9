/*
 * Runs seq through ShellExecutor under a timeout, so a reader that stalls on a full pipe fails the
 * test instead of hanging it.
 */
package com.game.common.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ShellExecutorTest {

    /** A command whose output overfills its pipe still ends, with all of its output */
    @Test(timeout = 30_000)
    fun longOutputIsReadWhole() {
        val result = ShellExecutor.execute("seq 1 100000", false)
        assertEquals(0, result.exitCode)
        assertEquals(100000, result.output!!.lines().count { it.isNotEmpty() })
    }
}
