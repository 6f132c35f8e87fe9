/*
 * Routes log calls through Timber. tag returns a Logger, which picks a tagged tree for each
 * message, or Timber's own tree when the tag is null. plant adds the trees that do the printing,
 * and nothing prints until one is planted.
 */
package unnamed

import timber.log.Timber

/**
 * The app's logger, on Timber: the trees planted with [plant] print what the tagged loggers send.
 */
object AppLogger {

    open class DebugTree : Timber.DebugTree()

    /** Sends each message to the planted trees under its tag */
    class Logger(private val tag: String?) {

        fun debug(message: Any?, t: Throwable? = null) = send(android.util.Log.DEBUG, message, t)

        fun info(message: Any?, t: Throwable? = null) = send(android.util.Log.INFO, message, t)

        fun warn(message: Any?, t: Throwable? = null) = send(android.util.Log.WARN, message, t)

        fun error(message: Any?, t: Throwable? = null) = send(android.util.Log.ERROR, message, t)

        /**
         * A null message is logged as the text "null".
         */
        private fun send(priority: Int, message: Any?, t: Throwable?) {
            // Timber.tag applies only to the next log call, so it is set again on each send.
            val tree = if (tag == null) Timber.asTree() else Timber.tag(tag)
            // Without arguments Timber prints the text as it is, so a '%' in it is safe
            tree.log(priority, t, message.toString())
        }
    }

    fun tag(tag: String?): Logger = Logger(tag)

    fun plant(tree: Timber.Tree) = Timber.plant(tree)
}
