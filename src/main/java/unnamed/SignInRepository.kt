/*
 * Wraps SF1BonusApi's sign-in requests: the sign-in days, the daily tasks, the sign-in itself, and
 * receiving a task's reward, each answered as a Resource.
 */
package unnamed

/** The server sign-in and the daily tasks (signin/SignInViewModel) */
class SignInRepository : ServiceFactory() {

    suspend fun signInTasks(): Resource<SignInTaskEntity> = createService<SF1BonusApi>().getSignInTasks()

    suspend fun dailyTasks(): Resource<DailyTaskEntity> = createService<SF1BonusApi>().getDailyTasks()

    suspend fun signIn(): Resource<Any> = createService<SF1BonusApi>().signIn()

    /**
     * Sends the same receiveTaskReward request as RewardRepository, with a null taskId becoming an
     * empty part.
     */
    suspend fun receiveReward(taskId: String?): Resource<Any> =
        createService<SF1BonusApi>().receiveTaskReward(mapOf("taskId" to taskId.orEmpty()))
}
