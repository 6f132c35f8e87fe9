/*
 * A fun interface, so a break handler can be written as a lambda.
 */
package unnamed

/** A piggy level's break button was clicked */
fun interface OnBreakListener {
    fun onBreak(level: GullakInfo.Level)
}
