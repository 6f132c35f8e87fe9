/*
 * Fetches the balance and the payout account, and sends a withdrawal whose whole-number amount
 * goes as the imoney part.
 */
package unnamed

/** The withdrawal page's requests */
class WalletModel : ServiceFactory() {

    suspend fun queryAccountBalance(): ApiResult<AccountBalance> = createService<CashRecordService>().getAccountBalance()

    suspend fun queryAccountInfo(): ApiResult<VirtualWallet> = createService<BankCardApi>().getBankCardInformation()

    suspend fun withdraw(amount: Long): ApiResult<Any> = createService<CashRecordService>().withdraw(mapOf("imoney" to amount))
}
