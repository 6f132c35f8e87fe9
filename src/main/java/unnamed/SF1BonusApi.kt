/*
 * Declares the Retrofit suspend requests of the bonus pages, each answering an ApiResult of the
 * page's model. Repositories such as RewardRepository, SignInRepository and VipRepository build it
 * through ServiceFactory and pass their arguments as maps. Requests without @Multipart take no
 * arguments and send no parts. @JvmSuppressWildcards keeps Map<String, Any> free of the wildcard
 * Kotlin would otherwise put in the Java signature, which Retrofit rejects as a parameter type.
 */
package unnamed

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

/**
 * The requests of the bonus pages: lucky wheel, sign-in and daily tasks, reward center, VIP and
 * invite. Each PartMap entry is sent as its own multipart form part.
 */
interface SF1BonusApi {

    /**
     * spinWheel and claimWheelBonus answer with this same WheelConfig type.
     */
    @POST("/wheel/getSF1WheelConfig.sf1")
    suspend fun getWheelConfig(): ApiResult<WheelConfig>

    /** The answer is the wheel after the spin, with bingoPosition and bingoMoney set */
    @POST("/wheel/spinSF1Wheel.sf1")
    suspend fun spinWheel(): ApiResult<WheelConfig>

    @POST("/wheel/claimSF1WheelBonus.sf1")
    suspend fun claimWheelBonus(): ApiResult<WheelConfig>

    /**
     * The answer is one PageRecord page of WheelRecord. The map's keys become the part names, so
     * they must be the names the server reads.
     */
    @Multipart
    @POST("/wheel/getSF1LotteryRecords.sf1")
    suspend fun getLotteryRecords(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PageRecord<WheelRecord>>

    /**
     * Unlike the lottery records, these arrive as one whole list with no paging.
     */
    @POST("/wheel/getSF1ReceiveRecords.sf1")
    suspend fun getReceiveRecords(): ApiResult<List<WheelRecord>>

    @Multipart
    @POST("/invite/getSF1ShareInfo.sf1")
    suspend fun getShareInfo(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<ShareItem>

    @POST("/signIn/getSF1SignInTasks.sf1")
    suspend fun getSignInTasks(): ApiResult<SignInTaskEntity>

    @POST("/signIn/getSF1DailyTasks.sf1")
    suspend fun getDailyTasks(): ApiResult<DailyTaskEntity>

    /**
     * Answers ApiResult<Any>, so it carries no typed payload beyond its result.
     */
    @POST("/signIn/signSF1In.sf1")
    suspend fun signIn(): ApiResult<Any>

    /**
     * Called by RewardRepository.queryBasicTasks.
     */
    @POST("/task/getSF1BasicTasks.sf1")
    suspend fun getBasicTasks(): ApiResult<RewardResponse>

    /** Receives the reward of a finished task, a reward-center or a daily one */
    @Multipart
    @POST("/task/receiveSF1TaskReward.sf1")
    suspend fun receiveTaskReward(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<Any>

    /**
     * RewardRepository sends one taskId part here, and a null id becomes an empty string.
     */
    @Multipart
    @POST("/task/postSF1RewardCallback.sf1")
    suspend fun postRewardCallback(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<Any>

    @POST("/vip/getSF1VipInfo.sf1")
    suspend fun getVipInfo(): ApiResult<UserVipInfo>

    /**
     * Answers the same UserVipInfo type as getVipInfo; VipRepository sends the level as its only
     * part.
     */
    @Multipart
    @POST("/vip/getSF1LevelVipInfo.sf1")
    suspend fun getLevelVipInfo(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<UserVipInfo>

    /**
     * VipRepository sends a type part and an amount part.
     */
    @Multipart
    @POST("/vip/receiveSF1VipBonus.sf1")
    suspend fun receiveVipBonus(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<Any>

    @POST("/invite/getSF1InviteInfo.sf1")
    suspend fun getInviteInfo(): ApiResult<InviteInfo>

    /**
     * The daily invite rewards as a list of RewardItem, the rows RewardAdapter shows.
     */
    @Multipart
    @POST("/invite/getSF1InviteDaily.sf1")
    suspend fun getInviteDaily(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<List<RewardItem>>

    @Multipart
    @POST("/invite/getSF1InviteWeekly.sf1")
    suspend fun getInviteWeekly(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<WeeklyRank>

    /**
     * The invited friends come one PageRecord page at a time.
     */
    @Multipart
    @POST("/invite/getSF1InviteFriends.sf1")
    suspend fun getInviteFriends(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PageRecord<InviteUser>>
}
