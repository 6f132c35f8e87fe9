/*
 * Declares the Retrofit endpoints the wallet screens call, as suspend functions that answer an
 * ApiResult. Methods without parameters post an empty body. Multipart methods send one part per
 * map entry, and recharge feedback adds a proof file part. Recharge, surprise and withdrawal calls
 * take their fields only from the map, so the caller decides which keys the server gets.
 */
package unnamed

import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * The money pages' endpoints: records, balance, payment security, recharge, surprise packages,
 * withdrawal and recharge feedback. Each PartMap entry is sent as its own multipart form part.
 */
interface CashRecordService {

    @Multipart
    @POST("/pay/getSF1CashRecordPage.sf1")
    suspend fun getCashRecordPage(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PageRecord<CashRecord>>

    @Multipart
    @POST("/pay/getSF1TransactionPage.sf1")
    suspend fun getTransactionPage(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PageRecord<TransactionRecord>>

    @POST("/userInfo/getSF1AccountBalance.sf1")
    suspend fun getAccountBalance(): ApiResult<AccountBalance>

    @POST("/userInfo/getSF1PaymentSecurity.sf1")
    suspend fun getPaymentSecurity(): ApiResult<PaymentSecurity>

    @Multipart
    @POST("/userInfo/submitSF1PaymentSecurity.sf1")
    suspend fun submitPaymentSecurity(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<PaymentSecurity>

    @POST("/pay/getSF1RechargeOptions.sf1")
    suspend fun getRechargeOptions(): ApiResult<CashbackInfo>

    /** Creates a payment order; the payment itself happens on the order's page, never here */
    @Multipart
    @POST("/pay/v2/fill/rechargeSF1Fill.sf1")
    suspend fun recharge(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<RechargeOrder>

    /**
     * The list may be null; HomeApi casts the result to a non-null list type.
     */
    @POST("/pay/getSF1SurprisePackages.sf1")
    suspend fun getSurprisePackages(): ApiResult<List<SurpriseItem>?>

    @Multipart
    @POST("/pay/v2/fill/surpriseSF1Fill.sf1")
    suspend fun rechargeSurprise(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<RechargeOrder>

    @Multipart
    @POST("/pay/v2/withdrawal/applySF1Withdrawal.sf1")
    suspend fun withdraw(@PartMap params: @JvmSuppressWildcards Map<String, Any>): ApiResult<Any>

    @Multipart
    @POST("/pay/submitSF1RechargeFeedback.sf1")
    suspend fun submitRechargeFeedback(
        @PartMap params: @JvmSuppressWildcards Map<String, Any>,
        @Part proof: MultipartBody.Part,
    ): ApiResult<RechargeFeedbackResult>
}
