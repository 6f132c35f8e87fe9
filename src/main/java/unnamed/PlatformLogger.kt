/*
 * Shares one java.util.logging Logger named okio.Okio, plus a check that tells the getsockname
 * AssertionError apart by its cause and message.
 */
package unnamed

import java.util.logging.Logger

/**
 * The logger that socket timeouts report their close failures to.
 */
internal object PlatformLogger {
    private val logger = Logger.getLogger("okio.Okio")

    fun logger(): Logger = logger
}

/**
 * Android throws an AssertionError with this message, caused by an exception, when getsockname
 * fails on a socket that is being closed.
 */
internal val AssertionError.isAndroidGetsocknameError: Boolean
    get() = cause != null && message?.contains("getsockname failed") == true
