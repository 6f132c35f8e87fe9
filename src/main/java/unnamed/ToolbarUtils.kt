/*
 * Fills an AppCompat Toolbar with centered title, subtitle and image views, a navigation icon with
 * a fallback back arrow, and ActionBar display flags. Views are added through addViewWithGravity,
 * which gives them WRAP_CONTENT Toolbar layout params with fixed margins. setTitleAndSubtitle
 * looks up its container by id before inflating one, so repeated calls reuse a single container
 * instead of stacking new ones.
 */
package unnamed

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.game.common.R

object ToolbarUtils {

    /**
     * 将视图添加到Toolbar并设置重力
     */
    fun addViewWithGravity(toolbar: Toolbar, view: View?, gravity: Int) {
        if (view == null) return

        val layoutParams = createWrapLayoutParams().apply {
            // A non-positive gravity becomes 0, so no gravity flag is applied, while
            // Gravity.CENTER passes through unchanged.
            this.gravity = if (gravity > 0) gravity else 0
            // setMargins takes raw pixels, not dp, so the visible gap changes with screen density.
            setMargins(10, 10, 10, 10)
        }
        toolbar.addView(view, layoutParams)
    }

    /**
     * 配置ActionBar属性
     */
    fun configureActionBar(actionBar: ActionBar, hideElements: Boolean, isTransparent: Boolean) {
        actionBar.apply {
            setDisplayShowTitleEnabled(false)
            // One flag drives the up arrow, the home button and the home icon, so they are shown
            // or hidden as a group.
            setDisplayHomeAsUpEnabled(!hideElements)
            setHomeButtonEnabled(!hideElements)
            setDisplayShowHomeEnabled(!hideElements)
            // Transparent mode hides the whole ActionBar rather than changing its background.
            if (isTransparent) hide() else show()
        }
    }

    /**
     * 设置导航图标或返回按钮
     */
    fun setNavigationIconOrBack(toolbar: Toolbar, navigationIcon: Int) {
        // A resource id of 0 means no icon was given, so the shared back drawable is used instead.
        if (navigationIcon != 0) {
            toolbar.setNavigationIcon(navigationIcon)
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back_material)
        }
        // Removes the extra start inset after the navigation icon so the title content can sit
        // right beside it.
        toolbar.setContentInsetStartWithNavigation(0)
    }

    /**
     * 设置Toolbar标题
     */
    fun setTitle(toolbar: Toolbar, title: CharSequence?) {
        setTitleAndSubtitle(toolbar, title, null)
    }

    /**
     * 设置Toolbar标题和副标题
     */
    @SuppressLint("InflateParams")
    fun setTitleAndSubtitle(
        toolbar: Toolbar,
        title: CharSequence?,
        subtitle: CharSequence?
    ) {
        // When both texts are empty nothing is inflated or changed, so any title set earlier stays
        // as it was.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle)) {
            return
        }

        // 获取或创建标题容器
        var container = toolbar.findViewById<View>(R.id.title_container)

        // Only the first call inflates; the inflated view has no parent, so its layout params come
        // from addViewWithGravity.
        if (container == null) {
            container = LayoutInflater.from(toolbar.context).inflate(
                R.layout.layout_toolbar_title, null
            )
            addViewWithGravity(toolbar, container, Gravity.CENTER)
        }


        // 设置标题
        container?.let { cont ->
            cont.findViewById<TextView?>(R.id.title)?.apply {
                setText(title)
            }
        }

        // 设置副标题
        container?.let { cont ->
            cont.findViewById<TextView?>(R.id.subtitle)?.apply {
                setText(subtitle)
                // Visibility follows the subtitle, so a title-only call also covers a subtitle
                // left by an earlier call.
                if (subtitle.isNullOrEmpty()) {
                    gone()
                } else {
                    show()
                }
            }
        }
    }

    /**
     * 设置居中图片
     */
    fun setCenteredImage(toolbar: Toolbar, @DrawableRes imageRes: Int) {
        // Resource id 0 means no image. Each non-zero call adds another ImageView, because no
        // earlier one is looked up or removed.
        if (imageRes == 0) return

        val imageView = ImageView(toolbar.context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(imageRes)
        }

        addViewWithGravity(toolbar, imageView, Gravity.CENTER)
    }

    /**
     * 清除阴影效果
     */
    fun clearElevation(toolbar: Toolbar) {
        // Both values are zeroed because the drawn shadow depends on their sum.
        toolbar.elevation = 0f
        toolbar.translationZ = 0f
    }

    /**
     * 创建WRAP_CONTENT的LayoutParams
     */
    fun createWrapLayoutParams(): Toolbar.LayoutParams {
        return Toolbar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * 创建宽度为MATCH_PARENT的LayoutParams
     */
    fun createMatchWidthLayoutParams(): Toolbar.LayoutParams {
        return Toolbar.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
