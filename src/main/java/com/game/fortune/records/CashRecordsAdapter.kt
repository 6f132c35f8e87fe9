/*
 * Binds cash records to a multi-delegate list adapter with two row kinds: data rows for records
 * that have an order id, and a loading footer for any record without one. Each delegate's
 * isForViewType picks the row kind for each item, so the footer is just a CashRecord placed at the
 * end of the same list. addFooter and removeFooter share one lazily made footer instance and a
 * flag, so removal finds the exact object that was added. The mode passed in decides which fields
 * and buttons a data row shows.
 */
package com.game.fortune.records

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.game.common.extension.copyToClipboard
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.utils.ItemViewType
import unnamed.CashRecord
import unnamed.MultiDelegateAdapter
import unnamed.ItemViewDelegate
import unnamed.ViewHolder

/**
 * The footer delegate ignores mode; only the data delegate uses it.
 */
class CashRecordsAdapter(
    mode: Int,
    collection: Collection<CashRecord>?
) : MultiDelegateAdapter<CashRecord>(collection) {
    init {
        // record rows
        addItemViewDelegate(ItemViewType.DATA, CashRecordItemDelegate(mode))
        // loading footer row
        addItemViewDelegate(ItemViewType.FOOTER, LoadingItemDelegate())
    }

    /**
     * The same instance is reused for every add, so remove(footer) matches the item added earlier.
     * Its order id must be null or empty for it to reach the loading delegate.
     */
    private val footer: CashRecord by lazy {
        CashRecord()
    }
    /**
     * Lets removeFooter skip the remove when no footer was added.
     */
    private var footerAdded = false

    /**
     * Each call appends the footer without checking the flag, so callers must not call it again
     * while a footer is in the list.
     */
    fun addFooter() {
        add(footer)
        footerAdded = true
    }

    fun removeFooter() {
        if (footerAdded) {
            remove(footer)
            footerAdded = false
        }
    }

    fun isFooterAdded() = footerAdded

    private class CashRecordItemDelegate(private val mode: Int) :
        ItemViewDelegate<CashRecord> {
        override fun getItemLayoutID(): Int {
            return R.layout.layout_item_cash_records
        }

        private fun copyOrderId(data: CashRecord, v: View) {
            // Nothing is copied when the record has no order id.
            data.applyOrderId?.let {
                copyToClipboard(it, true)
            }
        }

        private fun openRechargeFeedback(context: Context, data: CashRecord, v: View) {
            ContainerActivity.startRechargeFeedback(context, data.applyOrderId)
        }

        /**
         * Status follows isuccess: 1 is processed, 2 is failed, and any other value (for example
         * 0) is processing. The text and the color use the same three-way split.
         */
        override fun convert(holder: ViewHolder, data: CashRecord, position: Int) {
            val context = holder.context
            // True only in withdrawal mode; the account and wallet rows are hidden in every other
            // mode.
            val isPixModel = mode == CashType.WITHDRAWAL
            holder.setText(R.id.cash_records_order_id, data.applyOrderId)
            holder.setText(R.id.cash_records_amount, formatNumber(data.imoney).prependCurrency())
            holder.setText(R.id.cash_records_time, Utility.formatDateTime(data.ccreatedTime))
            val status = holder.getView(R.id.cash_records_status) as TextView
            status.text = if (data.isuccess == 1) context.getString(R.string.cash_records_status_processed)
            else if (data.isuccess == 2) context.getString(R.string.cash_records_status_failed)
            else context.getString(R.string.cash_records_status_processing)
            status.setTextColor(
                Color.parseColor(
                    if (data.isuccess == 1) "#47AC6B"
                    else if (data.isuccess == 2) "#BC463A"
                    else "#FFD146"
                )
            )
            holder.setOnClickListener(R.id.cash_records_order_id_copy) { v -> copyOrderId(data, v) }
            val account = holder.getView(R.id.cash_records_account) as TextView
            account.text = data.bankcard
            (account.parent as ViewGroup).visibility = if (isPixModel) View.VISIBLE else View.GONE
            val wallet = holder.getView(R.id.cash_records_wallet) as TextView
            wallet.text = data.cwallet
            (wallet.parent as ViewGroup).visibility = if (isPixModel) View.VISIBLE else View.GONE
            val help = holder.getView(R.id.cash_records_help) as TextView
            val success = data.isuccess == 1
            // The help button shows only in recharge mode. For a processed record (isuccess 1) it
            // is disabled and uses the dark background; otherwise it opens recharge feedback for
            // this order id.
            help.visibility = if (mode == CashType.RECHARGE) View.VISIBLE else View.GONE
            help.isEnabled = !success
            help.setBackgroundResource(if (success) R.drawable.button_action_dark else R.drawable.button_action_blue)
            help.setOnClickListener { v -> openRechargeFeedback(context, data, v) }
        }

        /**
         * This is the exact complement of the loading delegate's check, so each item matches
         * exactly one delegate.
         */
        override fun isForViewType(data: CashRecord, position: Int): Boolean {
            return !data.applyOrderId.isNullOrEmpty()
        }
    }

    private class LoadingItemDelegate() :
        ItemViewDelegate<CashRecord> {
        override fun getItemLayoutID(): Int {
            return R.layout.layout_item_cash_records_loading
        }

        /**
         * The loading row is a static layout with nothing to bind.
         */
        override fun convert(holder: ViewHolder, item: CashRecord?, position: Int) {

        }

        override fun isForViewType(data: CashRecord, position: Int): Boolean {
            return data.applyOrderId.isNullOrEmpty()
        }
    }

}
