/*
 * Fetches the recharge page's data and creates recharge orders. Each call builds a
 * CashRecordService through ServiceFactory and returns its ApiResult unchanged.
 */
package unnamed

/** The recharge page's requests */
class RechargeRepository : ServiceFactory() {

    /**
     * The offered recharge amounts come back typed as CashbackInfo.
     */
    suspend fun queryRechargeOptions(): ApiResult<CashbackInfo> = createService<CashRecordService>().getRechargeOptions()

    suspend fun queryAccountBalance(): ApiResult<AccountBalance> = createService<CashRecordService>().getAccountBalance()

    /**
     * The same payment security request is also made by SurpriseRepository and VirtualWalletModel.
     */
    suspend fun queryPaymentSecurity(): ApiResult<PaymentSecurity> = createService<CashRecordService>().getPaymentSecurity()

    /** Creates an order of [amount] paid through [walletType]; the order's page takes the payment */
    suspend fun recharge(amount: Long, walletType: String?): ApiResult<RechargeOrder> =
        createService<CashRecordService>().recharge(mapOf("imoney" to amount, "walletType" to walletType.orEmpty()))
}
