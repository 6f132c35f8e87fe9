/*
 * Fetches the payment security settings and submits a payout account through BankCardApi's
 * addBankCard. The wallet type goes as bankname, the account as bankcard and the holder as
 * realname, and null values go as empty strings.
 */
package unnamed

/** The withdrawal account page's requests */
class VirtualWalletModel : ServiceFactory() {

    suspend fun queryPaymentSecurity(): ApiResult<PaymentSecurity> = createService<CashRecordService>().getPaymentSecurity()

    suspend fun submitVirtualWallet(walletType: String?, account: String?, holder: String?, email: String?): ApiResult<VirtualWallet> =
        createService<BankCardApi>().addBankCard(
            mapOf("bankname" to walletType.orEmpty(), "bankcard" to account.orEmpty(), "realname" to holder.orEmpty(), "email" to email.orEmpty())
        )
}
