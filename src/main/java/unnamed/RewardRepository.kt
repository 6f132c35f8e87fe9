/*
 * Wraps the reward center's task requests on SF1BonusApi: listing the basic tasks, receiving a
 * task's reward, and reporting a visit to a task's page, each keyed by the task's id.
 */
package unnamed

/** The reward center's tasks (RewardCenterViewModel) */
class RewardRepository : ServiceFactory() {

    suspend fun queryBasicTasks(): ApiResult<RewardResponse> = createService<SF1BonusApi>().getBasicTasks()

    /**
     * A null taskId is sent as an empty part rather than left out.
     */
    suspend fun receiveReward(taskId: String?): ApiResult<Any> =
        createService<SF1BonusApi>().receiveTaskReward(mapOf("taskId" to taskId.orEmpty()))

    /** Tells the server that the task's page was visited */
    suspend fun postRewardCallback(taskId: String?): ApiResult<Any> =
        createService<SF1BonusApi>().postRewardCallback(mapOf("taskId" to taskId.orEmpty()))
}
