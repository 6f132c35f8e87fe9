/*
 * Null realName and email become empty strings, and the mobile number goes through strip0 and then
 * Encoder.encode. The map keys are crealname, mobileNo and cemailaddr.
 */
package unnamed

import com.game.fortune.utils.strip0

/** Submits the payment security details (real name, mobile sent encoded, email) */
class PaymentSecurityRepository : ServiceFactory() {

    suspend fun submitPaymentSecurity(realName: String?, mobileNo: String?, email: String?): ApiResult<PaymentSecurity> =
        createService<CashRecordService>().submitPaymentSecurity(
            mapOf("crealname" to realName.orEmpty(), "mobileNo" to Encoder.encode(mobileNo.strip0()), "cemailaddr" to email.orEmpty())
        )
}
