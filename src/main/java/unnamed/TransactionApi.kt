/*
 * Sends one ledger page query to CashRecordService. cashTime goes out under the part name
 * timeType, and the other parameters keep their own names.
 */
package unnamed

/** The account ledger's request: one page of records by account, type and time */
class TransactionApi : ServiceFactory() {

    suspend fun queryRecords(playerType: Int, bizType: Int, cashTime: Int, currentPage: Int, pageSize: Int): ApiResult<PageRecord<TransactionRecord>> =
        createService<CashRecordService>().getTransactionPage(
            mapOf("playerType" to playerType, "bizType" to bizType, "timeType" to cashTime, "currentPage" to currentPage, "pageSize" to pageSize)
        )
}
