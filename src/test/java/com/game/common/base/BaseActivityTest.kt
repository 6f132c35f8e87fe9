/*
 * Checks what BaseActivity does with a page whose initViews throws. The first instance finishes
 * and starts itself again; the second finishes without starting a third, so a failing page cannot
 * loop.
 */
package com.game.common.base

import android.view.View
import com.game.fortune.R
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    class FailingPage : BaseActivity() {
        override fun getContentLayoutId() = R.layout.activity_container
        override fun initViews(rootView: View) = throw IllegalStateException("no page data")
    }

    /** A page that cannot start is started again once, then closed */
    @Test
    fun aPageThatCannotStartRestartsOnce() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val first = Robolectric.buildActivity(FailingPage::class.java).setup().get()
        assertTrue(first.isFinishing)
        // The restart intent is taken from the shadow application and used to build the second
        // instance, as the system would.
        val second = Robolectric.buildActivity(FailingPage::class.java, app.nextStartedActivity).setup().get()
        assertTrue(second.isFinishing)
        assertNull(app.nextStartedActivity)
    }
}
