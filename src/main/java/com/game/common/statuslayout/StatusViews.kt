/*
 * Builds a StatusLayoutManager preset with the library's default empty, error, loading,
 * network-error and poor-network layouts, all inflated once when the object is created. Callers
 * chain setters to swap whole layouts or to change the icon and description inside one, then call
 * build(). build() needs a content view and a retry listener, and wires every retry click to the
 * status_reload view. Icon and text setters act on whichever layout is current at that moment, so
 * replacing a layout afterwards discards those edits.
 */
package com.game.common.statuslayout

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.game.common.R
import unnamed.OnRetryListener
import unnamed.OnStatusListener

/**
 * 快速构建Manager的工具类
 */
class StatusViews @SuppressLint("InflateParams") private constructor(private val context: Context) {
    /**
     * The constructor is private, so this is the only way to obtain an instance.
     */
    companion object Factory {
        fun create(context: Context): StatusViews = StatusViews(context)
    }

    /**
     * Stays null until setContentLayout is called, and build() rejects null.
     */
    private var contentLayout: View? = null
    /**
     * These layouts can be non-null because init fills each one from the default resources before
     * any setter can run.
     */
    private var emptyLayout: View
    private var errorLayout: View
    private var loadingLayout: View

    private var netErrorLayout: View
    private var netPoorLayout: View
    private var retryListener: OnRetryListener? = null
    private var statusListener: OnStatusListener? = null

    /**
     * Inflated with no parent, which is why the class suppresses the InflateParams lint check. The
     * icon and text setters look up status_state_icon and status_state_desc in these layouts.
     */
    init {
        val inflater = LayoutInflater.from(context)
        emptyLayout = inflater.inflate(R.layout.layout_status_empty, null)
        errorLayout = inflater.inflate(R.layout.layout_status_error, null)
        loadingLayout = inflater.inflate(R.layout.layout_status_loading, null)
        netErrorLayout = inflater.inflate(R.layout.layout_status_network_error, null)
        netPoorLayout = inflater.inflate(R.layout.layout_status_network_poor, null)
    }


    /**
     * Throws IllegalArgumentException if no content view or no retry listener was set. Retry ids
     * are left at 0, so each status layout's retry button is found by R.id.status_reload.
     * Animation is off, so the manager uses the plain helper.
     */
    fun build(): StatusLayoutManager {
        requireNotNull(contentLayout) { "The contentLayout can not be null." + "Please invoke setContentLayout() method." }
        requireNotNull(retryListener) { "The onRetryActionListener can not be null." + "Please invoke setOnRetryActionListener() method." }
        return StatusLayoutManager.Factory.create(context)
            .withContentLayout(contentLayout!!)
            .withEmptyLayout(emptyLayout)
            .withLoadingLayout(loadingLayout)
            .withErrorLayout(errorLayout)
            .withNetErrorLayout(netErrorLayout)
            .withNetPoorLayout(netPoorLayout)
            .withReloadId(R.id.status_reload)
            .withAnimate(false)
            .withRetryListener(retryListener)
            .withStatusListener(statusListener)
            .build()
    }

    /**
     * 设置空态界面icon
     *
     * @param iconRes icon资源
     */
    fun setEmptyIcon(@DrawableRes iconRes: Int): StatusViews = apply {
        // iconRes 0 hides the icon and any other id shows it. Throws a NullPointerException if the
        // current empty layout has no status_state_icon view.
        with(emptyLayout.findViewById<ImageView>(R.id.status_state_icon)) {
            setImageResource(iconRes)
            visibility = if (iconRes == 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Only toggles visibility; the image set earlier stays in place.
     */
    fun setEmptyIconHidden(hidden: Boolean): StatusViews = apply {
        emptyLayout.findViewById<ImageView>(R.id.status_state_icon).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the default layout. Icon and text edits made earlier went to the old view, so they
     * are lost. The new layout needs the same view ids for later edits to work.
     */
    fun setEmptyLayout(emptyLayout: View): StatusViews = apply {
        this.emptyLayout = emptyLayout
    }

    /**
     * 设置空态界面描述文案
     *
     * @param sequence 文案
     */
    fun setEmptyText(sequence: CharSequence?): StatusViews = apply {
        // Null or empty text hides the description; for example, setEmptyText("") leaves it GONE.
        with(emptyLayout.findViewById<TextView>(R.id.status_state_desc)) {
            text = sequence
            visibility = if (TextUtils.isEmpty(sequence)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Resolves the string with the stored context, then applies the same rule that empty text
     * hides the view.
     */
    fun setEmptyTextRes(@StringRes textRes: Int): StatusViews = apply {
        setEmptyText(context.getText(textRes))
    }

    /**
     * Only toggles visibility; the text set earlier is kept.
     */
    fun setEmptyTextHidden(hidden: Boolean): StatusViews = apply {
        emptyLayout.findViewById<TextView>(R.id.status_state_desc).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * Same rule as the empty icon: 0 hides, any other id shows, on the current error layout.
     */
    fun setErrorIcon(@DrawableRes iconRes: Int): StatusViews = apply {
        with(errorLayout.findViewById<ImageView>(R.id.status_state_icon)) {
            setImageResource(iconRes)
            visibility = if (iconRes == 0) View.GONE else View.VISIBLE
        }
    }

    fun setErrorIconHidden(hidden: Boolean): StatusViews = apply {
        errorLayout.findViewById<ImageView>(R.id.status_state_icon).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    fun setErrorLayout(errorLayout: View): StatusViews = apply {
        this.errorLayout = errorLayout
    }

    /**
     * Null or empty text hides the error description, and non-empty text shows it.
     */
    fun setErrorText(sequence: CharSequence?): StatusViews = apply {
        val textView = errorLayout.findViewById<TextView>(R.id.status_state_desc)
        textView.text = sequence
        textView.visibility = if (TextUtils.isEmpty(sequence)) View.GONE else View.VISIBLE
    }

    fun setErrorTextRes(@StringRes textRes: Int): StatusViews = apply {
        setErrorText(context.getText(textRes))
    }

    fun setErrorTextHidden(hidden: Boolean): StatusViews = apply {
        errorLayout.findViewById<TextView>(R.id.status_state_desc).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * 设置网络错误界面
     *
     * @param netWorkErrorLayout
     */
    fun setNetErrorLayout(netWorkErrorLayout: View): StatusViews = apply {
        // Swaps the whole network-error layout; earlier icon or text edits stay on the replaced
        // view.
        netErrorLayout = netWorkErrorLayout
    }

    /**
     * 设置网络差界面
     *
     * @param netWorkPoorLayout
     */
    fun setNetPoorLayout(netWorkPoorLayout: View): StatusViews = apply {
        // Swaps the whole poor-network layout; earlier icon or text edits stay on the replaced
        // view.
        netPoorLayout = netWorkPoorLayout
    }

    /**
     * 设置网络异常界面icon
     *
     * @param iconRes icon资源
     */
    fun setNetErrorIcon(@DrawableRes iconRes: Int): StatusViews = apply {
        // iconRes 0 hides the network-error icon; a layout without status_state_icon throws a
        // NullPointerException here.
        val imageView = netErrorLayout.findViewById<ImageView>(R.id.status_state_icon)
        imageView.setImageResource(iconRes)
        imageView.visibility = if (iconRes == 0) View.GONE else View.VISIBLE
    }

    fun setNetErrorIconHidden(hidden: Boolean): StatusViews = apply {
        netErrorLayout.findViewById<ImageView>(R.id.status_state_icon).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * 设置网络异常界面描述文案
     *
     * @param sequence 文案
     */
    fun setNetErrorText(sequence: CharSequence?): StatusViews = apply {
        // Null or empty text hides the network-error description.
        val textView = netErrorLayout.findViewById<TextView>(R.id.status_state_desc)
        textView.text = sequence
        textView.visibility = if (TextUtils.isEmpty(sequence)) View.GONE else View.VISIBLE
    }

    fun setNetErrorTextRes(@StringRes textRes: Int): StatusViews = apply {
        setNetErrorText(context.getText(textRes))
    }

    fun setNetErrorTextHidden(hidden: Boolean): StatusViews = apply {
        netErrorLayout.findViewById<TextView>(R.id.status_state_desc).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * 设置网络差界面icon
     *
     * @param iconRes icon资源
     */
    fun setNetPoorIcon(@DrawableRes iconRes: Int): StatusViews = apply {
        // iconRes 0 hides the poor-network icon; any other id shows it.
        val imageView = netPoorLayout.findViewById<ImageView>(R.id.status_state_icon)
        imageView.setImageResource(iconRes)
        imageView.visibility = if (iconRes == 0) View.GONE else View.VISIBLE
    }

    fun setNetPoorIconHidden(hidden: Boolean): StatusViews = apply {
        netPoorLayout.findViewById<ImageView>(R.id.status_state_icon).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * 设置网络差界面描述文案
     *
     * @param sequence 文案
     */
    fun setNetPoorText(sequence: CharSequence?): StatusViews = apply {
        // Null or empty text hides the poor-network description.
        val textView = netPoorLayout.findViewById<TextView>(R.id.status_state_desc)
        textView.text = sequence
        textView.visibility = if (TextUtils.isEmpty(sequence)) View.GONE else View.VISIBLE
    }

    fun setNetPoorTextRes(@StringRes textRes: Int): StatusViews = apply {
        setNetPoorText(context.getText(textRes))
    }

    fun setNetPoorTextHidden(hidden: Boolean) = apply {
        netPoorLayout.findViewById<TextView>(R.id.status_state_desc).visibility =
            if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * 设置重试按钮监听器
     *
     * @param retryListener retryListener
     */
    fun setRetryListener(retryListener: OnRetryListener?): StatusViews = apply {
        // Null is accepted here, but build() then rejects it.
        this.retryListener = retryListener
    }

    /**
     * Optional; build() passes it on, and it may stay null.
     */
    fun setStatusListener(statusListener: OnStatusListener?): StatusViews = apply {
        this.statusListener = statusListener
    }

    /**
     * Null is accepted here, but build() rejects it.
     */
    fun setContentLayout(contentLayout: View?): StatusViews = apply {
        this.contentLayout = contentLayout
    }

}
