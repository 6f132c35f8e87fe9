/*
 * Declares Retrofit suspend POST endpoints for money bottles, each wrapping its body in ApiResult.
 */
package unnamed

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface SF1BottleApi {

    /**
     * Each map entry is sent as a separate multipart part.
     */
    @Multipart
    @POST("/pay/v2/fillWithdrawal/moneyBottleSF1Fill.sf1")
    suspend fun fillWithdrawal(@PartMap params: Map<String, @JvmSuppressWildcards Any>): ApiResult<RechargeOrder>

    @POST("/gullak/getAllSF1Bottles.sf1")
    suspend fun getAllBottles(): ApiResult<GullakInfo>

    /**
     * The response body is an Int.
     */
    @POST("/gullak/bottleSF1Dot.sf1")
    suspend fun bottleDot(): ApiResult<Int>
}
