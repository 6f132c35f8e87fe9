package unnamed

/** The weekly ranking, first place first */
data class WeeklyRank(val data: List<RankItem>? = null)
