/*
 * Declares the hall, game list and record endpoints as suspend Retrofit functions that answer an
 * ApiResult. Calls without parameters post an empty body, and the multipart ones send each map
 * entry as a part. The paged calls answer a PageRecord of the requested page.
 */
package unnamed

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

/**
 * The requests of the home page, the game lists and the game records. Each PartMap entry is sent
 * as its own multipart form part.
 */
interface GameApi {

    @POST("/hall/getSF1HallData.sf1")
    suspend fun queryHallData(): ApiResult<GameHallData>

    @POST("/hall/querySF1AwardBroadcast.sf1")
    suspend fun queryAwardBroadcast(): ApiResult<List<AwardBroadcastItem>>

    @POST("/game/querySF1GameCategory.sf1")
    suspend fun queryGameCategory(): ApiResult<List<GameCategory>>

    /**
     * Answers the same type as the category query, a list of GameCategory, but from a different
     * endpoint.
     */
    @POST("/game/querySF1GameConfig.sf1")
    suspend fun queryGameConfig(): ApiResult<List<GameCategory>>

    @POST("/message/querySF1UnReadCount.sf1")
    suspend fun queryMessageUnReadCount(): ApiResult<Int>

    @POST("/userInfo/querySF1UserInfo.sf1")
    suspend fun queryUserInfo(): ApiResult<UserInfo>







    /** Answers 0 when the game is a favourite afterwards */
    @Multipart
    @POST("/game/updateSF1Favorite.sf1")
    suspend fun updateFavorite(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<Int>

    @Multipart
    @POST("/game/querySF1GameDetail.sf1")
    suspend fun queryGameDetail(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<GameDetail>

    /**
     * Answers only the ids of the favourites, not the games; the full favourite games come paged
     * from queryGameFavoriteList.
     */
    @POST("/game/querySF1FavoriteIds.sf1")
    suspend fun queryGameFavoriteIds(): ApiResult<List<String>>

    @Multipart
    @POST("/game/querySF1FavoriteList.sf1")
    suspend fun queryGameFavoriteList(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PageRecord<GameInfo>>

    @Multipart
    @POST("/game/querySF1GameList.sf1")
    suspend fun queryGameList(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PageRecord<GameInfo>>

    /**
     * The filters this map carries are chosen in GameRecordsRepository.
     */
    @Multipart
    @POST("/game/querySF1GameRecords.sf1")
    suspend fun queryGameRecords(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PageRecord<GameRecord>>
}
