/*
 * Sends one message through a WeakMessageHandler and idles the main looper to deliver it. It then
 * releases the handler and checks that a message sent afterwards never reaches the listener, so
 * only the first is recorded.
 */
package com.game.common.utils

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeakMessageHandlerTest {

    @Test
    fun deliversOnTheMainLooperUntilReleased() {
        val received = mutableListOf<Int>()
        val listener = object : WeakMessageHandler.MessageListener {
            override fun handleMessage(msg: Message) {
                received += msg.what
            }
        }
        // create gets only the delegate, and delivery while the main looper is idled shows that
        // the main looper is where it posts.
        val handler = WeakMessageHandler.create(delegate = listener)
        handler.sendEmptyMessage(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), received)

        handler.sendEmptyMessageDelayed(2, 1000)
        handler.release()
        shadowOf(Looper.getMainLooper()).idle()
        handler.sendEmptyMessage(3)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), received)
    }
}
