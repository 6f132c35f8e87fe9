/*
 * Switches one content area between its content view and status views (empty, loading, error,
 * network error, poor network), and hands the actual swap to a StatusLayoutHelper. A Builder
 * gathers the views, retry button ids, listeners and the animation flag. build() passes the
 * builder to the private constructor, which copies each value into fields and then picks an
 * animated or a plain helper. For a status with a retry action, each show call first wires that
 * layout's retry button to the retry listener. It then asks the helper to show the view and tells
 * the status listener only when the helper reports a change. reset() drops the status views and
 * listeners, and the show calls for those statuses then throw.
 */
package com.game.common.statuslayout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import unnamed.AnimatedStatusHelper
import unnamed.OnRetryListener
import unnamed.OnStatusListener
import unnamed.SimpleStatusHelper
import unnamed.StatusLayoutContract
import unnamed.StatusLayoutHelper

/**
 *状态管理布局
 */
class StatusLayoutManager private constructor(builder: Builder) : StatusLayoutContract {

    /**
     * create(context) returns a fresh Builder whose build() produces the manager.
     */
    companion object Factory {
        fun create(context: Context): Builder = Builder(context)
    }

    private val context = builder.getContext()
    /**
     * The builder keeps the content view in a lateinit field, so if no content layout was set,
     * this read throws UninitializedPropertyAccessException during build().
     */
    private val contentLayout = builder.getContentLayout()
    /**
     * The !! makes construction throw a NullPointerException when no poor-network layout was given
     * to the builder. The other status layouts may stay null until they are shown.
     */
    private var networkPoorLayout: View? = builder.getNetPoorLayout()!!
    private val networkPoorRetryId = builder.getNetPoorRetryId()
    private var emptyLayout = builder.getEmptyLayout()
    private val emptyRetryId = builder.getEmptyRetryId()
    private var errorLayout = builder.getErrorLayout()
    private val errorRetryId = builder.getErrorRetryId()
    private var networkErrorLayout = builder.getNetErrorLayout()
    private val networkErrorRetryId = builder.getNetErrorRetryId()
    private var loadingLayout = builder.getLoadingLayout()
    /**
     * Fallback retry button id that bindRetryClick uses for any layout whose own retry id is 0.
     */
    private val reloadId = builder.getReloadId()
    private var retryListener = builder.getRetryListener()
    private var onStatusListener = builder.getStatusListener()
    private val animate = builder.isAnimate()

    /**
     * Set by initHelper during construction and replaceable through setHelper. Every show call and
     * every current-view or other-view call goes through it.
     */
    private lateinit var helper: StatusLayoutHelper

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so contentLayout and
     * animate are already read from the builder here. Moving this block above those properties
     * would make it read them before they are set.
     */
    init {
        initHelper()
    }

    private fun initHelper() {
        // animate true gives the animated helper and false the plain one; both wrap the same
        // content view.
        helper = when (animate) {
            true -> {
                AnimatedStatusHelper(contentLayout)
            }
            else -> {
                SimpleStatusHelper(contentLayout)
            }
        }
    }

    /**
     * Attaches the retry listener to the retry button inside tagLayout. Nothing happens when the
     * layout or the listener is null, or when the layout has no view with the chosen id.
     * setOnClickListener replaces any earlier listener, so rebinding on every show does not stack
     * clicks.
     */
    private fun bindRetryClick(tagLayout: View?, @IdRes retryId: Int) {
        if (tagLayout == null || retryListener == null) return
        with(tagLayout) {
            // A retry id of 0 means not set. For example, with emptyRetryId 0 and reloadId
            // R.id.status_reload (as StatusViews builds it), the status_reload view inside the
            // empty layout gets the click.
            val findId = if (retryId == 0) this@StatusLayoutManager.reloadId else retryId
            findViewById<View>(findId)?.setOnClickListener { v ->
                retryListener?.onRetryAction(v)
            }
        }
    }

    override fun getContext(): Context = context

    /**
     * Returns whether the helper actually switched views. The status listener hears only real
     * changes and receives the view now showing.
     */
    override fun showContent(): Boolean {
        val hasContentChanged = helper.showContent()
        if (hasContentChanged) {
            onStatusListener?.onStatusChanged(getCurrentView())
        }
        return hasContentChanged
    }

    /**
     * Delegates straight to showContent, so a repeat call notifies the listener only if the helper
     * reports a change.
     */
    override fun showContentAgain(): Boolean = showContent()

    /**
     * Binds the retry click first, then shows the layout. Throws a NullPointerException if no
     * empty layout was set or if reset() has run.
     */
    override fun showEmpty(): Boolean {
        bindRetryClick(emptyLayout, emptyRetryId)
        return showView(emptyLayout!!)
    }

    /**
     * Loading has no retry button, so nothing is bound; this still throws if the loading layout is
     * null.
     */
    override fun showLoading(): Boolean = showView(loadingLayout!!)

    /**
     * Shared path for every status. Any view may be passed, not only the configured ones, and the
     * listener is notified only when the helper reports a switch.
     */
    override fun showView(tagView: View): Boolean {
        val hasChanged = helper.showView(tagView)
        if (hasChanged) {
            onStatusListener?.onStatusChanged(getCurrentView())
        }
        return hasChanged
    }

    /**
     * Binds with networkPoorRetryId, which falls back to reloadId when it is 0.
     */
    override fun showNetworkPoor(): Boolean {
        bindRetryClick(networkPoorLayout, networkPoorRetryId)
        return showView(networkPoorLayout!!)
    }

    override fun getCurrentView(): View = helper.getCurrentView()

    override fun getOtherView(): View = helper.getOtherView()

    /**
     * Binds with errorRetryId (or reloadId when that is 0), then shows; a null error layout throws
     * at the !!.
     */
    override fun showError(): Boolean {
        bindRetryClick(errorLayout, errorRetryId)
        return showView(errorLayout!!)
    }

    /**
     * Binds with networkErrorRetryId (or reloadId when that is 0), then shows; a null
     * network-error layout throws at the !!.
     */
    override fun showNetworkError(): Boolean {
        bindRetryClick(networkErrorLayout, networkErrorRetryId)
        return showView(networkErrorLayout!!)
    }

    /**
     * Replaces the helper chosen at construction; later show calls and view getters use the new
     * one.
     */
    override fun setHelper(helper: StatusLayoutHelper) {
        this.helper = helper
    }

    /**
     * True when the helper's current view and other view compare equal with ==.
     */
    override fun isSameLayout(): Boolean = getCurrentView() == getOtherView()

    /**
     * Like the other layout getters below, this throws a NullPointerException when the layout was
     * never set or reset() has cleared it.
     */
    override fun getNetworkPoorLayout(): View = networkPoorLayout!!

    override fun getEmptyLayout(): View = emptyLayout!!

    override fun getErrorLayout(): View = errorLayout!!

    override fun getLoadingLayout(): View = loadingLayout!!

    override fun getNetworkErrorLayout(): View = networkErrorLayout!!

    /**
     * Clears the status layouts and both listeners but keeps the content view, the retry ids and
     * the helper. Afterwards showEmpty, showError, showLoading and both network show calls throw
     * at their !!, and so do the layout getters. showContent and showView with an external view
     * still work.
     */
    override fun reset() {
        with(this) {
            emptyLayout = null
            loadingLayout = null
            errorLayout = null
            networkErrorLayout = null
            networkPoorLayout = null
            retryListener = null
            onStatusListener = null
        }
    }

    /**
     * Copies this manager's current fields into a new Builder. After reset() the copy carries null
     * layouts and listeners, so building from it throws at the poor-network layout unless one is
     * set again.
     */
    fun newBuilder() = Builder(this)

    /**
     * Mutable holder for the manager's settings. The set methods return Unit and the with methods
     * return the builder for chaining; both write the same fields. A content layout and a
     * poor-network layout must be present before build().
     */
    class Builder {
        fun getContentLayout(): View = contentLayout

        fun getContext(): Context = context

        fun getEmptyLayout(): View? = emptyLayout

        fun getEmptyRetryId(): Int = emptyRetryId

        fun getErrorLayout(): View? = errorLayout

        fun getErrorRetryId(): Int = errorRetryId

        fun getLoadingLayout(): View? = loadingLayout

        fun getNetErrorLayout(): View? = netErrorLayout

        fun getNetErrorRetryId(): Int = netErrorRetryId

        fun getNetPoorLayout(): View? = netPoorLayout

        fun getNetPoorRetryId(): Int = netPoorRetryId

        fun getRetryListener(): OnRetryListener? = retryListener

        fun getReloadId(): Int = reloadId

        fun getStatusListener(): OnStatusListener? = statusListener

        fun isAnimate(): Boolean = animate

        // The field defaults (0, null, false) are assigned before this body runs, so only the
        // context is set here.
        constructor(context: Context) {
            setContext(context)
        }

        // Copies every manager field, including null layouts and listeners, so that a changed
        // manager can be built from the result.
        constructor(manager: StatusLayoutManager) {
            setContext(manager.context)
            setContentLayout(manager.contentLayout)
            setEmptyLayout(manager.emptyLayout)
            setEmptyRetryId(manager.emptyRetryId)
            setLoadingLayout(manager.loadingLayout)
            setErrorLayout(manager.errorLayout)
            setErrorRetryId(manager.errorRetryId)
            setNetErrorLayout(manager.networkErrorLayout)
            setNetErrorRetryId(manager.networkErrorRetryId)
            setNetPoorLayout(manager.networkPoorLayout)
            setNetPoorRetryId(manager.networkPoorRetryId)
            setReloadId(manager.reloadId)
            setRetryListener(manager.retryListener)
            setStatusListener(manager.onStatusListener)
            setAnimate(manager.animate)
        }

        fun setContext(context: Context) {
            this.context = context
        }

        fun setAnimate(animate: Boolean) {
            this.animate = animate
        }

        fun setContentLayout(contentLayout: View) {
            this.contentLayout = contentLayout
        }

        fun setEmptyLayout(emptyLayout: View?) {
            this.emptyLayout = emptyLayout
        }

        fun setEmptyRetryId(@IdRes emptyRetryId: Int) {
            this.emptyRetryId = emptyRetryId
        }

        fun setErrorLayout(errorLayout: View?) {
            this.errorLayout = errorLayout
        }

        fun setErrorRetryId(@IdRes errorRetryId: Int) {
            this.errorRetryId = errorRetryId
        }

        fun setLoadingLayout(loadingLayout: View?) {
            this.loadingLayout = loadingLayout
        }

        fun setNetErrorLayout(netErrorLayout: View?) {
            this.netErrorLayout = netErrorLayout
        }

        fun setNetErrorRetryId(@IdRes netErrorRetryId: Int) {
            this.netErrorRetryId = netErrorRetryId
        }

        fun setNetPoorLayout(netPoorLayout: View?) {
            this.netPoorLayout = netPoorLayout
        }

        fun setNetPoorRetryId(@IdRes netPoorRetryId: Int) {
            this.netPoorRetryId = netPoorRetryId
        }

        fun setRetryListener(retryListener: OnRetryListener?) {
            this.retryListener = retryListener
        }

        fun setReloadId(@IdRes reloadId: Int) {
            this.reloadId = reloadId
        }

        fun setStatusListener(statusListener: OnStatusListener?) {
            this.statusListener = statusListener
        }

        fun withAnimate(animate: Boolean): Builder = apply {
            this.animate = animate
        }

        fun withContentLayout(contentLayout: View): Builder = apply {
            this.contentLayout = contentLayout
        }

        // Inflates through the lazy inflater, which needs the context; both constructors set the
        // context first.
        fun withContentLayoutRes(@LayoutRes layoutRes: Int): Builder = apply {
            setContentLayout(inflateLayout(layoutRes))
        }

        fun withEmptyLayout(emptyLayout: View?): Builder = apply {
            this.emptyLayout = emptyLayout
        }

        fun withEmptyLayoutRes(@LayoutRes layoutRes: Int): Builder = apply {
            emptyLayout = inflateLayout(layoutRes)
        }

        fun withEmptyRetryId(@IdRes id: Int): Builder = apply {
            this.emptyRetryId = id
        }

        fun withErrorLayout(errorLayout: View?): Builder = apply {
            this.errorLayout = errorLayout
        }

        fun withErrorLayoutRes(@LayoutRes layoutRes: Int): Builder = apply {
            errorLayout = inflateLayout(layoutRes)
        }

        fun withErrorRetryId(@IdRes id: Int): Builder = apply {
            this.errorRetryId = id
        }

        fun withLoadingLayout(loadingLayout: View?): Builder = apply {
            this.loadingLayout = loadingLayout
        }

        fun withLoadingLayoutRes(@LayoutRes layoutRes: Int): Builder = apply {
            loadingLayout = inflateLayout(layoutRes)
        }

        fun withNetErrorLayout(netErrorLayout: View?): Builder = apply {
            this.netErrorLayout = netErrorLayout
        }

        fun withNetErrorLayoutRes(@LayoutRes layoutRes: Int): Builder = apply {
            netErrorLayout = inflateLayout(layoutRes)
        }

        fun withNetErrorRetryId(@IdRes id: Int): Builder = apply {
            this.netErrorRetryId = id
        }

        fun withNetPoorLayout(netPoorLayout: View?): Builder = apply {
            this.netPoorLayout = netPoorLayout
        }

        fun withNetPoorLayoutRes(@LayoutRes layoutRes: Int): Builder = apply {
            netPoorLayout = inflateLayout(layoutRes)
        }

        fun withNetPoorRetryId(@IdRes id: Int): Builder = apply {
            this.netPoorRetryId = id
        }

        fun withRetryListener(retryListener: OnRetryListener?): Builder = apply {
            this.retryListener = retryListener
        }

        fun withReloadId(@IdRes id: Int): Builder = apply {
            this.reloadId = id
        }

        fun withStatusListener(onStatusListener: OnStatusListener?): Builder = apply {
            this.statusListener = onStatusListener
        }

        // The manager's constructor reads the getters above, so the content and poor-network
        // requirements are checked at this point.
        fun build() = StatusLayoutManager(this)

        private lateinit var context: Context
        // Created from the stored context on the first inflate call and reused for every later
        // inflation.
        private val inflater: LayoutInflater by lazy {
            LayoutInflater.from(context)
        }
        // A value of 0 for any retry id means not set, and bindRetryClick then uses reloadId
        // instead.
        private var reloadId: Int = 0
        private var netPoorRetryId: Int = 0
        private lateinit var contentLayout: View
        private var netPoorLayout: View? = null
        private var emptyLayout: View? = null
        private var emptyRetryId: Int = 0
        private var errorLayout: View? = null
        private var errorRetryId: Int = 0
        private var netErrorLayout: View? = null
        private var netErrorRetryId: Int = 0
        private var loadingLayout: View? = null
        private var retryListener: OnRetryListener? = null
        private var statusListener: OnStatusListener? = null
        private var animate: Boolean = false

        // Inflates with no parent view, so the result is detached and the XML root's layout
        // parameters are not applied.
        private fun inflateLayout(@LayoutRes id: Int): View {
            return inflater.inflate(id, null, false)
        }
    }
}
