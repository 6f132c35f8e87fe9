package unnamed

/** The piggy bank: the saved money and the levels that can be broken */
data class GullakInfo(
    val imoneyRemain: Double = 0.0,
    val dataBean: List<Level>? = null,
) {
    /** A level: the deposit that breaks it and the most it pays out */
    data class Level(
        val ilevel: Int = 0,
        val needIfillMoney: Double = 0.0,
        val maxWithdrawMoney: Double = 0.0,
    )
}
