/*
 * Gives views throttled clicks, visibility changes, keyboard control and control of drawable
 * animations. These exist as functions of one object and as extensions that forward to them. The
 * throttle keeps each view's last accepted click time in a WeakHashMap, so a view referenced
 * nowhere else drops out of it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.util.WeakHashMap

/**
 * Click and visibility helpers of views. A throttled click runs its action only when the same
 * view's last accepted click is [THROTTLE_MILLIS] or more ago.
 */
object ViewClickUtils {

    const val THROTTLE_MILLIS = 500L

    private val lastClicks = WeakHashMap<View, Long>()

    fun throttleClick(view: View, action: () -> Unit) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so changing
        // the clock cannot block or release clicks.
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[view]
        // With a click accepted at 1000 ms, one at 1400 ms is dropped without updating the time.
        // One at 1500 ms is accepted, since 500 is not below the limit.
        if (last != null && now - last < THROTTLE_MILLIS) return
        // Recorded before the action runs, so a click the action itself triggers is dropped, and
        // the time stands even if the action throws.
        lastClicks[view] = now
        action()
    }

    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun gone(view: View?) {
        view?.visibility = View.GONE
    }

    fun invisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    /** Lets the page's centred title and back icon use the toolbar's full width */
    fun setupToolbar(toolbar: Toolbar) {
        toolbar.setContentInsetsAbsolute(0, 0)
    }

    fun showSoftInput(view: View) {
        // Takes focus first, since the input method shows for the focused view.
        view.requestFocus()
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Starts the animated drawables of the group's children */
    fun startAnimations(group: ViewGroup) {
        // Only direct children are visited; the children of nested groups are not.
        for (i in 0 until group.childCount) {
            animatableOf(group.getChildAt(i))?.start()
        }
    }

    /** Stops the children's animated drawables and clears their view animations */
    fun clearAnimations(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            animatableOf(child)?.stop()
            child.clearAnimation()
        }
    }

    private fun animatableOf(view: View): Animatable? =
        (view as? ImageView)?.drawable as? Animatable ?: view.background as? Animatable
}

fun View.throttleClick(action: () -> Unit) = ViewClickUtils.throttleClick(this, action)

@Suppress("DEPRECATION")
fun Activity.goBack() = onBackPressed()

fun View.show() = ViewClickUtils.show(this)

fun View.gone() = ViewClickUtils.gone(this)

fun View.invisible() = ViewClickUtils.invisible(this)

fun TextView.setUnderlined() {
    // Ors the flag into the existing paint flags, so flags already set stay set.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun hideKeyboard(view: View) {
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Flags 0 hides the keyboard whatever way it was shown; any view attached to the window
    // serves, since only its window token is used.
    manager?.hideSoftInputFromWindow(view.windowToken, 0)
}
