/*
 * Collects the home page's reads in one model. Each read is a single call to the API named in its
 * signature, with no caching or retry here.
 */
package unnamed

/**
 * The home page's requests, on [GameApi] (the piggy dot on [SF1BottleApi]; balance, recharge
 * options and surprise packages on [CashRecordService]; VIP, wheel and tasks on [SF1BonusApi]),
 * besides the game requests of [GameModel].
 */
class HomeApi : GameModel() {

    suspend fun queryHallData(): Resource<GameHallData> = api.queryHallData()

    suspend fun queryMessageUnReadCount(): Resource<Int> = api.queryMessageUnReadCount()

    suspend fun queryPiggyDot(): Resource<Int> = createService<SF1BottleApi>().bottleDot()

    suspend fun queryAccountBalance(): Resource<AccountBalance> = createService<CashRecordService>().getAccountBalance()

    suspend fun queryAwardBroadcast(): Resource<List<AwardBroadcastItem>> = api.queryAwardBroadcast()

    suspend fun rechargeOptions(): Resource<CashbackInfo> = createService<CashRecordService>().getRechargeOptions()

    @Suppress("UNCHECKED_CAST") // the same list; only the declared nullability differs
    suspend fun surprisePackages(): Resource<List<SurpriseItem>> =
        createService<CashRecordService>().getSurprisePackages() as Resource<List<SurpriseItem>>

    suspend fun userInfo(): Resource<UserInfo> = api.queryUserInfo()

    /**
     * These two answer ApiResult while the other reads answer Resource, so their callers handle a
     * different result type.
     */
    suspend fun queryUserVipInfo(): ApiResult<UserVipInfo> = createService<SF1BonusApi>().getVipInfo()

    suspend fun queryWheelConfig(): ApiResult<WheelConfig> = createService<SF1BonusApi>().getWheelConfig()

    suspend fun basicTasks(): Resource<RewardResponse> = createService<SF1BonusApi>().getBasicTasks()

    /**
     * Both the category and the config reads answer a list of GameCategory, from different
     * endpoints.
     */
    suspend fun gameCategory(): Resource<List<GameCategory>> = api.queryGameCategory()

    suspend fun gameConfig(): Resource<List<GameCategory>> = api.queryGameConfig()
}
