/*
 * Fetches the player's VIP info or a given level's, and receives a VIP bonus. Each call builds
 * SF1BonusApi and sends its values as multipart parts named level, type and amount.
 */
package unnamed

/** The VIP levels and their bonuses (VipViewModel) */
class VipRepository : ServiceFactory() {

    suspend fun getVipInfo(): ApiResult<UserVipInfo> = createService<SF1BonusApi>().getVipInfo()

    suspend fun getLevelVipInfo(level: Int): ApiResult<UserVipInfo> =
        createService<SF1BonusApi>().getLevelVipInfo(mapOf("level" to level))

    /** [type] 0 is the sign-in bonus, 1 the cashback (VipBonusType) */
    suspend fun receiveVipBonus(type: Int, amount: Double): ApiResult<Any> =
        createService<SF1BonusApi>().receiveVipBonus(mapOf("type" to type, "amount" to amount))
}
