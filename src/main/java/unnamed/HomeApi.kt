package unnamed

/**
 * The home page's requests, on [GameApi] (the piggy dot on [SF1BottleApi]), besides the game
 * requests of [GameModel].
 */
class HomeApi : GameModel() {

    suspend fun queryHallData(): Resource<GameHallData> = api.queryHallData()

    suspend fun queryMessageUnReadCount(): Resource<Int> = api.queryMessageUnReadCount()

    suspend fun queryPiggyDot(): Resource<Int> = createService<SF1BottleApi>().bottleDot()

    suspend fun queryAccountBalance(): Resource<AccountBalance> = api.queryAccountBalance()

    suspend fun queryAwardBroadcast(): Resource<List<AwardBroadcastItem>> = api.queryAwardBroadcast()

    suspend fun awardBroadcast(): Resource<List<AwardBroadcastItem>> = queryAwardBroadcast()

    suspend fun rechargeOptions(): Resource<CashbackInfo> = api.queryRechargeOptions()

    suspend fun surprisePackages(): Resource<List<SurpriseItem>> = api.querySurprisePackages()

    suspend fun userInfo(): Resource<UserInfo> = api.queryUserInfo()

    suspend fun queryUserVipInfo(): ApiResult<UserVipInfo> = api.queryUserVipInfo()

    suspend fun queryWheelConfig(): ApiResult<WheelConfig> = api.queryWheelConfig()

    suspend fun basicTasks(): Resource<RewardResponse> = api.queryBasicTasks()

    suspend fun gameCategory(): Resource<List<GameCategory>> = api.queryGameCategory()

    suspend fun gameConfig(): Resource<List<GameCategory>> = api.queryGameConfig()
}
