/*
 * Server timestamps and an optional reward-task list, defaulting to zero and null.
 */
package unnamed

data class DailyTaskEntity(
    val serverTime: Long = 0,
    val todayLastTime: Long = 0,
    val dataBean: List<RewardTask>? = null,
)
