package unnamed

/** A lucky-wheel record; itype -1 marks the loading row, 3 a free draw */
data class WheelRecord(
    val itype: Int = -1,
    val cnickname: String? = null,
    val cvalue: String? = null,
    val claimAlreadyMoney: String? = null,
    val cupdateTime: Long = 0L,
)
