/*
 * Retrofit service with two suspending POST calls that each return an ApiResult wrapping a
 * VirtualWallet; the second sends a multipart form.
 */
package unnamed

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface BankCardApi {
    @POST("/bank/getBankCardSF1InformationL.sf1")
    suspend fun getBankCardInformation(): ApiResult<VirtualWallet>

    @Multipart
    @POST("/bank/addSF1UserBankCard.sf1")
    suspend fun addBankCard(@PartMap params: Map<String, @JvmSuppressWildcards Any>): ApiResult<VirtualWallet>
}
