package unnamed

/** The recharge options: the preset amounts and the highest cashback rate */
data class CashbackInfo(
    val selectBtnArr: List<Int>? = null,
    val maxCashback: Double = 0.0,
)
