/*
 * Writes only one info line to AppLogger under the tag TAG.
 */
package unnamed

/** The start of a process of the app other than the main one */
object ProcessInitializer {
    fun start() {
        AppLogger.tag("TAG").info("A secondary process of the app started")
    }
}
