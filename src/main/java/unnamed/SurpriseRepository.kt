/*
 * Fetches the payment security settings and the surprise packages, and creates a package's order,
 * all through CashRecordService.
 */
package unnamed

/** The surprise packages' requests */
class SurpriseRepository : ServiceFactory() {

    suspend fun paymentSecurity(): ApiResult<PaymentSecurity> = createService<CashRecordService>().getPaymentSecurity()

    /**
     * The list itself may be null, not only empty.
     */
    suspend fun surprisePackages(): ApiResult<List<SurpriseItem>?> = createService<CashRecordService>().getSurprisePackages()

    /** Creates the order of the package of [amount]; the order's page takes the payment */
    suspend fun recharge(amount: Double): ApiResult<RechargeOrder> =
        createService<CashRecordService>().rechargeSurprise(mapOf("imoney" to amount))
}
