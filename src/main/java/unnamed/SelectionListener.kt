/*
 * A single-method interface, so a Kotlin lambda can be passed where the listener is expected.
 */
package unnamed

/** A withdrawal amount was chosen, or the choice was cleared (null) */
fun interface SelectionListener {
    fun onSelected(item: WithdrawItem?)
}
