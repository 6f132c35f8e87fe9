/*
 * Routes the piggy bank reads and the deposit order to the bottle API, and the payment security
 * read to CashRecordService. The deposit sends the level as ilevel and the amount as imoney.
 */
package unnamed

/** The piggy bank's requests */
class GullakRepository : ServiceFactory() {

    suspend fun queryPiggyData(): ApiResult<GullakInfo> = createService<SF1BottleApi>().getAllBottles()

    /** Creates the order that breaks [level] by depositing [amount]; the order's page takes the payment */
    suspend fun piggyRecharge(level: Int, amount: Double): ApiResult<RechargeOrder> =
        createService<SF1BottleApi>().fillWithdrawal(mapOf("ilevel" to level, "imoney" to amount))

    suspend fun queryPaymentSecurity(): ApiResult<PaymentSecurity> = createService<CashRecordService>().getPaymentSecurity()
}
