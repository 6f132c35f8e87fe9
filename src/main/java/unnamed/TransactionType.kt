/*
 * position and selected sit outside the constructor, so equals and copy ignore them.
 */
package unnamed

/** A transaction type of the filter list: its code (com.game.fortune.transaction.TransactionType) and label */
data class TransactionType(val type: Int = 0, val name: String? = null) {
    var position: Int = -1
    var selected: Boolean = false
}
