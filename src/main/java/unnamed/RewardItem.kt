package unnamed

/** The invite rewards of one day */
data class RewardItem(
    val cdate: String? = null,
    val iinviteBonus: Double = 0.0,
    val idepositBonus: Double = 0.0,
)
