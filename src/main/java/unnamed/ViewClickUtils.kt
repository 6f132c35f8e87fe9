package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.os.Build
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
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[view]
        if (last != null && now - last < THROTTLE_MILLIS) return
        lastClicks[view] = now
        action()
    }

    fun click(view: View, action: () -> Unit) = throttleClick(view, action)

    fun onClickDebounced(view: View, action: () -> Unit) = throttleClick(view, action)

    fun setThrottledClick(view: View, action: () -> Unit) = throttleClick(view, action)

    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun visible(view: View?) = show(view)

    fun gone(view: View?) {
        view?.visibility = View.GONE
    }

    fun hide(view: View?) = gone(view)

    fun invisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    /** Lets the page's centred title and back icon use the toolbar's full width */
    fun setupToolbar(toolbar: Toolbar) {
        toolbar.setContentInsetsAbsolute(0, 0)
    }

    fun showSoftInput(view: View) {
        view.requestFocus()
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Starts the animated drawables of the group's children */
    fun startAnimations(group: ViewGroup) {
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

fun hideView(view: View?) = ViewClickUtils.gone(view)

fun showView(view: View?) = ViewClickUtils.show(view)

@Suppress("DEPRECATION")
fun Activity.goBack() = onBackPressed()

fun View.show() = ViewClickUtils.show(this)

fun View.visible() = ViewClickUtils.visible(this)

fun View.gone() = ViewClickUtils.gone(this)

fun View.hide() = ViewClickUtils.hide(this)

fun View.invisible() = ViewClickUtils.invisible(this)

// The throttled click under the other names the pages call it by
fun View.click(action: () -> Unit) = throttleClick(action)

fun View.clicks(action: () -> Unit) = throttleClick(action)

fun View.singleClick(action: () -> Unit) = throttleClick(action)

fun View.onSingleClick(action: () -> Unit) = throttleClick(action)

fun View.onClick(action: () -> Unit) = throttleClick(action)

fun View.viewClick(action: () -> Unit) = throttleClick(action)

fun View.clickDebounce(action: () -> Unit) = throttleClick(action)

fun View.clickDebounced(action: () -> Unit) = throttleClick(action)

fun View.clickThrottle(action: () -> Unit) = throttleClick(action)

fun View.debounce(action: () -> Unit) = throttleClick(action)

fun View.debounceClick(action: () -> Unit) = throttleClick(action)

fun TextView.setUnderlined() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

@JvmName("underline")
fun setUnderlined(textView: TextView) = textView.setUnderlined()

/** Lays the group out again after a child's content changed its size */
fun refreshLayout(group: ViewGroup) = group.requestLayout()

fun showKeyboard(view: View) = ViewClickUtils.showSoftInput(view)

fun hideKeyboard(view: View) {
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(view.windowToken, 0)
}

/** Whether web requests can tell a redirect (WebResourceRequest.isRedirect, Android 7 on) */
fun isLegacyVersion(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
