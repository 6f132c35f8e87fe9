/*
 * Immutable holder of one cash record: every property defaults to null or zero, so any subset may
 * be given.
 */
package unnamed

data class CashRecord(
    val applyOrderId: String? = null,
    val caddTime: Long = 0,
    val ccreatedTime: Long = 0,
    val cerrdesc: String? = null,
    val bankcard: String? = null,
    val cwallet: String? = null,
    val imoney: Double? = null,
    val irate: Double? = null,
    val istate: Int = 0,
    val isuccess: Int = 0,
    val itype: Int = 0
)
