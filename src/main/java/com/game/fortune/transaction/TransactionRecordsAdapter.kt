/*
 * Shows transaction records in a multi-delegate list adapter that picks either a data row or a
 * loading row for each record. Records with a nonzero cadddate are bound by CashDetailDelegate
 * into time, business type, account source and a signed, coloured amount. A record with cadddate
 * zero gets the loading layout. One lazily created footer record can be appended and removed, and
 * footerVisible tracks whether it is currently in the list.
 */
package com.game.fortune.transaction

import android.graphics.Color
import android.widget.TextView
import com.game.common.ApplicationHelper
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.utils.ItemViewType
import unnamed.MultiDelegateAdapter
import unnamed.ItemViewDelegate
import unnamed.TransactionRecord
import unnamed.ViewHolder

class TransactionRecordsAdapter(collection: Collection<TransactionRecord>?) :
    MultiDelegateAdapter<TransactionRecord>(collection) {

    @JvmField
    var footerVisible = false
    /**
     * The same instance is returned on every access, so remove(footer) targets exactly the object
     * that addFooter added.
     */
    val footer: TransactionRecord by lazy { TransactionRecord() }

    init {
        addItemViewDelegate(ItemViewType.DATA, CashDetailDelegate())
        addItemViewDelegate(ItemViewType.FOOTER, LoadingDelegate())
    }

    fun addFooter() {
        add(footer)
        footerVisible = true

    }

    fun removeFooter() {
        // The flag guard makes a second call a no-op instead of a second remove.
        if (footerVisible) {
            remove(footer)
            footerVisible = false
        }
    }

    fun isFooterVisible() = footerVisible

    class CashDetailDelegate : ItemViewDelegate<TransactionRecord> {

        /**
         * Labels are loaded from the application context on first bind; an ibiztype with no label
         * shows as empty text.
         */
        val transactionTypes
            by lazy { TransactionType.getTypeLabels(ApplicationHelper.application) }

        override fun getItemLayoutID() = R.layout.layout_item_transaction_records

        /**
         * The two delegates split records on cadddate, zero versus nonzero, so exactly one of them
         * matches any record.
         */
        override fun isForViewType(data: TransactionRecord, position: Int) = data.cadddate != 0L

        override fun convert(holder: ViewHolder, data: TransactionRecord, position: Int) {
            val ctx = holder.context
            holder.setText(
                R.id.transaction_records_time,
                Utility.formatDateTime(data.cadddate)
            )
            holder.setText(R.id.transaction_records_type, transactionTypes[data.ibiztype] ?: "")
            // WINNING and RECHARGE get their own labels; ALL and any other code fall back to the
            // all-accounts string inside the source template.
            holder.setText(
                R.id.transaction_records_source,
                String.format(
                    ctx.getString(R.string.transactions_source),
                    when (data.iaccttype) {
                        AccountType.WINNING -> ctx.getString(R.string.transactions_account_winnings)
                        AccountType.RECHARGE -> ctx.getString(R.string.transactions_account_deposit)
                        else -> ctx.getString(R.string.transactions_account_all)
                    }
                )
            )
            // itype 0 is a credit, 1 a debit, anything else is shown unsigned
            (holder.getView(R.id.transaction_records_amount) as TextView).apply {
                text = when (data.itype) {
                    0 -> "+${data.imoney.formatNumber().prependCurrency()}"
                    1 -> "-${data.imoney.formatNumber().prependCurrency()}"
                    else -> data.imoney.formatNumber().prependCurrency()
                }
                // Uses the same itype split as the amount sign: credit, debit, then a neutral
                // colour.
                setTextColor(Color.parseColor(when (data.itype) {
                    0 -> "#E4A642"
                    1 -> "#BC463A"
                    else -> "#55657E"
                }))
            }
        }

    }

    class LoadingDelegate : ItemViewDelegate<TransactionRecord> {

        override fun getItemLayoutID() = R.layout.layout_item_cash_records_loading

        override fun isForViewType(data: TransactionRecord, position: Int) = data.cadddate == 0L

        /**
         * The loading layout is static, so nothing is bound.
         */
        override fun convert(holder: ViewHolder, data: TransactionRecord?, position: Int) {}

    }


}
