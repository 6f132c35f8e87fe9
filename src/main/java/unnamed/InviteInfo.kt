package unnamed

/** The user's invite figures: counts of direct friends and of their friends (S), and bonuses */
data class InviteInfo(
    val iinviteCount: Int = 0,
    val iinviteCountToday: Int = 0,
    val iinviteCountS: Int = 0,
    val iinviteCountTodayS: Int = 0,
    val itotalBonus: Double = 0.0,
    val iinviteBonus: Double = 0.0,
    val idepositBonus: Double = 0.0,
)
