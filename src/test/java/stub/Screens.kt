/*
 * Helpers over list rows and started screens. The started lists are read from two Applications,
 * this test's and the one Utility's lazy context holds, by reflecting into each base context's
 * ActivityThread for its Instrumentation's shadow. lastStarted takes one intent per call from the
 * first list that has one, and started drains them all into readable names of screen and hosted
 * page.
 */
package stub

import android.app.ActivityThread
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.common.utils.Utility
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.ReflectionHelpers

/* Test helpers of the screens */

/** The row of [position], once the list has laid it out */
fun RecyclerView.row(position: Int): View {
    // Scrolling only asks for the row; layout runs on the looper, so waitFor runs it until a
    // holder exists.
    scrollToPosition(position)
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** A tap as a player makes it, a while after the last one */
fun tap(view: View) = view.tap()

/**
 * Where the screens the app starts are listed: this test's application, and the one Utility kept
 * from the first test of the run (it opens the browser and the store through the application it met)
 */
private fun startedLists(): List<ShadowInstrumentation> {
    // get(null) works because the object's delegate is a static field.
    val kept = Utility::class.java.getDeclaredField("context\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
    // isInitialized keeps this from creating the context; the test's own Application is listed
    // first.
    return listOfNotNull(RuntimeEnvironment.getApplication(), kept.takeIf { it.isInitialized() }?.value as? Application).map {
        // distinct leaves one list when both Applications share the same Instrumentation.
        shadowOf(ReflectionHelpers.getField<ActivityThread>(it.baseContext, "mMainThread").instrumentation)
    }.distinct()
}

/** The screen the app started last, if any (and takes it off the list) */
fun lastStarted(): Intent? = startedLists().firstNotNullOfOrNull { ReflectionHelpers.callInstanceMethod<Intent?>(it, "getNextStartedActivity") }

/** What the app started since the last call, in order: each screen, with the page it hosts */
fun started(): List<String> = generateSequence { lastStarted() }.map {
    // Only intents carrying a page class get a second part; others give the class name alone.
    val page = it.getSerializableExtra("com.fortune.extra.pageClass") as? Class<*>
    // Screen a.b.Screen hosting com.game.fortune.c.Page reads as "Screen c.Page"; the list is
    // reversed from the order lastStarted hands intents out.
    it.component!!.className.substringAfterLast('.') + (page?.let { " " + page.name.removePrefix("com.game.fortune.") } ?: "")
}.toList().reversed()
