/*
 * Holds the recharge options and builds a RechargeAmount for a chosen sum from the first bonus
 * rule whose range holds it.
 */
package unnamed

/** The recharge options: the preset amounts and the highest cashback rate */
data class CashbackInfo(
    val selectBtnArr: List<Int>? = null,
    val maxCashback: Double = 0.0,
    val bonusArr: List<RechargeAmount>? = null,
) {
    /** [amount] with the bonus of the rule whose range holds it; no bonus while first-recharge cash is off */
    fun toRechargeAmount(amount: Long, cashEnabled: Boolean): RechargeAmount {
        // Both range ends are inclusive, and rules without a range are skipped. With ranges
        // 100..499 and 500..999, an amount of 500 picks the second.
        val rule = bonusArr?.firstOrNull { r -> r.amountRange?.let { amount in it.minAmount..it.maxAmount } == true }
        return RechargeAmount(
            amount,
            rule?.amountRange,
            if (cashEnabled) rule?.cashback ?: 0 else 0,
            if (cashEnabled) rule?.instantCash ?: 0 else 0,
        )
    }
}
