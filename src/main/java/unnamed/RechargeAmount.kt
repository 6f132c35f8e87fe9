package unnamed

/**
 * position defaults to -1 and, like selected, can change; other fields cannot.
 */
data class RechargeAmount(
    val amount: Long = 0L,//充值金额
    val amountRange: AmountRange? = null,//金额范围
    val cashback: Int = 0,//返现
    val instantCash: Int = 0,
    var position: Int = -1,//位置
    var selected: Boolean = false,//是否被选中
)
