package unnamed

/** A place of the weekly ranking */
typealias WeeklyItem = RankItem

/** The weekly ranking, first place first */
data class WeeklyRank(val data: List<WeeklyItem>? = null)
