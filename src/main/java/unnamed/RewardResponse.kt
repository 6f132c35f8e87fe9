package unnamed

/** The reward center's task list */
data class RewardResponse(val dataBean: List<RewardTask>? = null)
