/*
 * Sizes a Dialog's content as a fraction of the screen and makes its window fullscreen. The
 * percent helpers read display metrics, build LayoutParams and pass them to setContentWithParams.
 * That function removes the title for AppCompatDialog, sets the content, then calls
 * applyFullscreen on the window if there is one.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * [Dialog] 的拓展
 *
 */

/**
 * 从资源结构中初始化一个 [View]
 * @param layoutId 布局资源 id
 */
infix fun Dialog.inflateLayout(@LayoutRes layoutId: Int): View = layoutInflater.inflate(layoutId, null, false)

/**
 * 将布局文件, 拓展到 [Dialog]
 * 依据屏幕的宽高(百分比), 进行拓展
 */
inline fun Dialog.setWidthPercent(view: View, percent: Float = 0.85f) {
    // A percent of zero or below keeps WRAP_CONTENT; otherwise a 1080-pixel display at 0.85 gives
    // 918 pixels, since toInt truncates.
    var widthPixels = ViewGroup.LayoutParams.WRAP_CONTENT

    if (percent > 0) {
        context.resources.displayMetrics.apply {
            widthPixels = (this.widthPixels * percent).toInt()
        }
    }

    // Only the width follows the screen here; the height always wraps the content.
    setContentWithParams(view, ViewGroup.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT))
}

/**
 * 将布局文件, 拓展到 [Dialog]
 * 依据屏幕的宽高(百分比), 进行拓展
 */
inline fun Dialog.setSizePercent(view: View, widthPercent: Float = 0.85f, heightPercent: Float = 0.85f) {
    var widthPixels = ViewGroup.LayoutParams.WRAP_CONTENT
    var heightPixels = ViewGroup.LayoutParams.WRAP_CONTENT

    // Each axis is decided on its own, so widthPercent 0.9 and heightPercent 0 on a 1080x2400
    // display give 972 wide by WRAP_CONTENT.
    if (widthPercent > 0) {
        context.resources.displayMetrics.apply {
            widthPixels = (this.widthPixels * widthPercent).toInt()
        }
    }
    if (heightPercent > 0) {
        context.resources.displayMetrics.apply {
            heightPixels = (this.heightPixels * heightPercent).toInt()
        }
    }

    setContentWithParams(view, ViewGroup.LayoutParams(widthPixels, heightPixels))
}

fun Dialog.setContentWithParams(view: View, params: ViewGroup.LayoutParams) {
    // 补充 AppCompatDialog 没写的
    if (this is AppCompatDialog) {
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }
    setContentView(view, params)

    // 设置全屏的样式
    window?.let { it.applyFullscreen() }
}

@SuppressLint("WrongConstant")
fun Window.applyFullscreen() {
    // Lets the content draw behind the system bars, so the hidden bars leave no reserved space.
    WindowCompat.setDecorFitsSystemWindows(this, false)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowCompat.getInsetsController(this, decorView).let {
            it.hide(WindowInsets.Type.statusBars())
            it.hide(WindowInsets.Type.navigationBars())
            // Hidden bars come back briefly on an edge swipe, then hide again by themselves.
            it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        // Older API levels use the visibility flags instead; IMMERSIVE_STICKY gives the same swipe
        // behaviour.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
