/*
 * A fun interface, so a lambda can serve; the chosen item may be null.
 */
package unnamed

/** A transaction type was chosen */
fun interface ItemSelectListener {
    fun onSelect(item: TransactionType?)
}
