package com.game.common.login

import kotlin.LazyThreadSafetyMode
import unnamed.LoginState

object LoginInterceptChain : LoginListener.DoneCallback {
    private var index = 0
    private val interceptors by lazy(LazyThreadSafetyMode.NONE) { ArrayList<LoginListener>(2) }
    private val defaultInterceptor = DefaultInterceptor()

    // Runs the next interceptor in order; once all have run, the chain is cleared.
    override fun onDone() {
        if (interceptors.isEmpty()) return
        if (index in interceptors.indices) {
            // Advance the index before handing off, because intercept can call onDone straight
            // away and would otherwise rerun the same interceptor.
            val fixedIndex = index
            index++
            interceptors[fixedIndex].intercept(this)
        } else if (index == interceptors.size) {
            // The last interceptor's onDone lands here with index equal to size.
            reset()
        }
    }

    fun addInterceptor(interceptor: LoginListener): LoginInterceptChain {
        // The default interceptor is always first, so later interceptors wait until login
        // succeeds.
        if (!interceptors.contains(defaultInterceptor)) {
            interceptors.add(defaultInterceptor)
        }
        // Duplicates are skipped, so each interceptor runs once.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
        return this
    }

    fun reset() {
        index = 0
        interceptors.clear()
    }

    fun continueChain() {
        // Resume only when something besides the default interceptor is queued.
        if (interceptors.contains(defaultInterceptor) && interceptors.size > 1) {
            defaultInterceptor.resume()
        }
    }

    // Holds the chain until the user is logged in, prompting for login if needed.
    class DefaultInterceptor : LoginListener {
        private var chain: LoginListener.DoneCallback? = null

        override fun intercept(chain: LoginListener.DoneCallback) {
            this.chain = chain
            if (LoginState.isLoggedIn()) {
                chain.onDone()
            } else {
                LoginState.promptLogin()
            }
        }

        fun resume() {
            chain?.onDone()
        }
    }

    // Runs the action only when logged in, then always continues the chain.
    class ActionInterceptor(private val action: () -> Unit) : LoginListener {
        override fun intercept(chain: LoginListener.DoneCallback) {
            if (LoginState.isLoggedIn()) {
                action.invoke()
            }
            chain.onDone()
        }
    }
}
