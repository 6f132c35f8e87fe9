/*
 * Each method asks createService for SF1BonusApi on every call and passes its arguments as a map
 * whose keys are the request's field names.
 */
package unnamed

/** The invite pages' requests (InviteViewModel) */
class InviteRepository : ServiceFactory() {

    /**
     * This request takes no parameters, and the Resource comes back as the API returns it.
     */
    suspend fun getInviteInfo(): Resource<InviteInfo> = createService<SF1BonusApi>().getInviteInfo()

    /**
     * The name travels in the map under the key shareName.
     */
    suspend fun getShareInfo(shareName: String): Resource<ShareItem> =
        createService<SF1BonusApi>().getShareInfo(mapOf("shareName" to shareName))

    /** The rewards of each of the last [days] days */
    suspend fun getInviteDaily(days: Int): Resource<List<RewardItem>> =
        createService<SF1BonusApi>().getInviteDaily(mapOf("days" to days))

    /** The weekly ranking; [timeType] is an InviteWeeklyType */
    suspend fun getInviteWeekly(timeType: Int): Resource<WeeklyRank> =
        createService<SF1BonusApi>().getInviteWeekly(mapOf("timeType" to timeType))

    /** [type] is an InviteFriendsType: 0 direct friends, 1 their friends */
    suspend fun getInviteFriends(type: Int, pageIndex: Int, pageSize: Int): Resource<PageRecord<InviteUser>> =
        createService<SF1BonusApi>().getInviteFriends(mapOf("type" to type, "pageIndex" to pageIndex, "pageSize" to pageSize))
}
