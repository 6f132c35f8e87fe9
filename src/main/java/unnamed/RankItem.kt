package unnamed

/** A user of the weekly invite ranking; currentJackpot is the week's prize pool */
data class RankItem(
    val currentJackpot: Double = 0.0,
    val avatarUrl: String? = null,
    val nickname: String? = null,
    val itotalBonus: Double = 0.0,
    val rate: String? = null,
)
