/*
 * Holds one withdrawal amount; position and selected are left out of equals and copy.
 */
package unnamed

/** A withdrawal amount of the option grid */
data class WithdrawItem(val amount: Long = 0L) {
    var position: Int = -1
    var selected: Boolean = false
}
