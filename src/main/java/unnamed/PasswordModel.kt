/*
 * Both password calls send the same map from passwordParams and differ only in their UserService
 * endpoint. fetchPaymentSecurity goes to CashRecordService instead.
 */
package unnamed

import com.game.fortune.utils.strip0

/** Resetting a forgotten or known password with an SMS code; phone, password and code go encoded */
class PasswordModel : BaseRepository() {

    suspend fun fetchPaymentSecurity(): ApiResult<PaymentSecurity> = createService<CashRecordService>().getPaymentSecurity()

    /** Sets a new password for the signed-in player */
    suspend fun resetPassword(mobileNo: String?, password: String?, smsCode: String?): ApiResult<Any> =
        createService<UserService>().resetPassword(passwordParams(mobileNo, password, smsCode))

    /** Sets a new password for a player who forgot it */
    suspend fun verifyPassword(mobileNo: String?, password: String?, smsCode: String?): ApiResult<Any> =
        createService<UserService>().verifyPassword(passwordParams(mobileNo, password, smsCode))

    /**
     * The mobile number goes through strip0 before Encoder.encode. password and smsCode reach
     * Encoder.encode unchanged, even when null, and the code travels under the key yzm.
     */
    private fun passwordParams(mobileNo: String?, password: String?, smsCode: String?) = mapOf(
        "mobileNo" to Encoder.encode(mobileNo.strip0()),
        "password" to Encoder.encode(password),
        "yzm" to Encoder.encode(smsCode),
    )
}
