package unnamed

/** The amounts a recharge bonus applies to, both ends included */
data class AmountRange(
    val minAmount: Long = 0L,
    val maxAmount: Long = 0L,
)
