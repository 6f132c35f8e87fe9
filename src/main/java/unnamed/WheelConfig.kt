/*
 * Holds a reward wheel's claim limits, remaining time, the segments to show, and an optional
 * winning position and amount.
 */
package unnamed

data class WheelConfig(
    val days: Int = 0,
    val igiftNoNum: Int = 0,
    val canClaim: Boolean = false,
    val claimNoMoney: Double = 0.0,
    val claimMinMoney: Double = 0.0,
    val claimMaxMoney: Double = 0.0,
    val remainTimeStamp: Long = 0,
    val wheelShow: List<WheelValue>? = null,
    val bingoPosition: Int? = null,
    val bingoMoney: Double? = null,
) {

    fun hasValues(): Boolean = !wheelShow.isNullOrEmpty()

    /**
     * Any positive remaining time counts as active, while zero, the default, means inactive.
     */
    val isActive: Boolean
        get() = remainTimeStamp > 0

    data class WheelValue(
        var index: Int = 0,
        val type: Int = 0,
        val value: String? = null
    )
}
