/*
 * Each method asks ServiceFactory for an SF1BonusApi service and forwards one lucky-wheel request.
 * The config, spin and bonus-claim calls all answer with a WheelConfig, so the caller can read the
 * wheel's new state from any of them.
 */
package unnamed

/** The lucky wheel's requests (WheelViewModel) */
class WheelApi : ServiceFactory() {

    suspend fun wheelConfig(): Resource<WheelConfig> = createService<SF1BonusApi>().getWheelConfig()

    suspend fun spin(): Resource<WheelConfig> = createService<SF1BonusApi>().spinWheel()

    suspend fun claimBonus(): Resource<WheelConfig> = createService<SF1BonusApi>().claimWheelBonus()

    /**
     * Both paging values go into the query map as given, with no defaults or limits.
     */
    suspend fun lotteryRecords(pageIndex: Int, pageSize: Int): Resource<PageRecord<WheelRecord>> =
        createService<SF1BonusApi>().getLotteryRecords(mapOf("pageIndex" to pageIndex, "pageSize" to pageSize))

    suspend fun receiveRecords(): Resource<List<WheelRecord>> = createService<SF1BonusApi>().getReceiveRecords()

    /** The link and text to share on [shareName] ("facebook", "whatsapp") */
    suspend fun shareInfo(shareName: String): Resource<ShareItem> =
        createService<SF1BonusApi>().getShareInfo(mapOf("shareName" to shareName))
}
