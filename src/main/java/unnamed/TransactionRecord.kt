package unnamed

/**
 * The money fields stay null unless supplied; the other fields default to 0.
 */
data class TransactionRecord(
    val cadddate: Long = 0L,//交易时间
    val iaccttype: Int = 0,//账户类型
    val imoney: Double? = null,//交易金额
    val ibalance: Double? = null,//余额
    val ibalancetotal: Double? = null,//总余额
    val ibiztype: Int = 0,//业务类型
    val itype: Int = 0,//交易类型
    val cmemo: String? = null,//交易备注信息
)
