/*
 * Holds account balance figures; every field has a default, so absent values become zero or null.
 */
package unnamed

data class AccountBalance (

    val cashActiveTime: Long = 0L,
    val iawardbalance: Double? = null, // 奖励额度
    val ibalancetest: Double? = null,
    val ibalancetotal: Double? = null,
    val icancashmoney: Double? = null,
    val ifill: Double? = null,
    val ifillbalance: Double? = null,
    val itodayAlreayWithdraw: Int = 0,
    val iwithdraw: Int = 0
)
