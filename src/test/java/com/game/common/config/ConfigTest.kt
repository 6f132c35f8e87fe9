/*
 * Exercises Config's cash-mode switch and its per-player deposit flag. Config.instance is shared
 * across tests, so every test starts from cleared preferences and a false emulator flag.
 */
package com.game.common.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.LoginResponse

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private lateinit var config: Config

    @Before
    fun setUp() {
        config = Config.instance
        config.preferences.edit().clear().commit()
        config.isEmulatorFlag = false
    }

    /** Cash mode ("Rs") only while review has not passed, off an emulator, for a normal player. */
    @Test
    fun cashModeSwitch() {
        config.updateRsState(PlayerType.NORMAL)
        assertFalse("a missing review state counts as passed", config.isRsEnabled)

        // A stored review state of 0 turns cash mode on; with no value stored, it stays off.
        config.preferences.edit().putInt("com.fortune.key.review_state", 0).commit()
        config.updateRsState(PlayerType.NORMAL)
        assertTrue(config.isRsEnabled)
        assertEquals("Rs", config.rsPrefix)

        config.updateRsState(PlayerType.AUDIT)
        assertFalse(config.isRsEnabled)

        // The emulator flag alone turns cash mode off, even for a normal player, and the prefix
        // becomes empty.
        config.isEmulatorFlag = true
        config.updateRsState(PlayerType.NORMAL)
        assertFalse(config.isRsEnabled)
        assertEquals("", config.rsPrefix)
    }

    /** A deposit is remembered per player and comes back when that player signs in again. */
    @Test
    fun depositStateFollowsThePlayer() {
        config.saveUserSession(LoginResponse(userId = "7", accessToken = "t"))
        config.saveDepositState()
        assertTrue(config.depositDone)

        // Signing out clears the token and hides the deposit flag, but player 7's flag is kept, as
        // its return below shows.
        config.saveUserSession(null)
        assertFalse(config.hasAccessToken())
        assertFalse(config.depositDone)

        config.saveUserSession(LoginResponse(userId = "8", accessToken = "u"))
        assertFalse(config.depositDone)
        config.saveUserSession(LoginResponse(userId = "7", accessToken = "t"))
        assertTrue(config.depositDone)
    }
}
