/*
 * Feeds a list of wheel draw records to a multi-delegate adapter and can append one placeholder
 * row at the end while the next page loads. Each row goes to a delegate by its itype: -1 selects
 * the loading delegate and any other value selects the record delegate. addFooter and removeFooter
 * keep a flag in step with the list, so callers can check isFooterAdded before removing.
 */
package com.game.fortune.wheel

import android.widget.TextView
import com.game.common.extension.formatBigDecimal
import com.game.common.extension.orDefault
import com.game.common.extension.prependCurrency
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.utils.ItemViewType
import unnamed.MultiDelegateAdapter
import unnamed.ItemViewDelegate
import unnamed.ViewHolder
import unnamed.WheelRecord

class WheelLotteryRecordAdapter(items: Collection<WheelRecord>?) :
    MultiDelegateAdapter<WheelRecord>(items) {

    init {
        // 1：普通记录，-1000004：底部加载 Item
        addItemViewDelegate(ItemViewType.DATA, RecordItemDelegate())
        addItemViewDelegate(ItemViewType.FOOTER, LoadingItemDelegate())
    }

    // 底部 Item，用于承载加载动画
    private val footer by lazy {
        // One instance, created on first use, is reused so that removeFooter hands the adapter the
        // same object that addFooter appended.
        WheelRecord()
    }

    private var footerAdded = false

    val isFooterAdded: Boolean
        get() = footerAdded

    fun addFooter() {
        add(footer)
        footerAdded = true
    }

    fun removeFooter() {
        // Because of this guard, calling removeFooter a second time, or before any addFooter, does
        // nothing.
        if (footerAdded) {
            remove(footer)
            footerAdded = false
        }
    }

    class RecordItemDelegate : ItemViewDelegate<WheelRecord> {

        override fun convert(holder: ViewHolder, data: WheelRecord, position: Int) {
            val context = holder.context
            holder.setText(
                R.id.wheel_record_time, Utility.formatDateTime(data.cupdateTime)
            )
            val winnings = holder.getView<TextView>(R.id.wheel_record_winnings)
            // itype 3 shows the free-draw text instead of an amount. Other types show cvalue, with
            // "0" passed to orDefault as the fallback, then formatted and prefixed with the
            // currency.
            winnings.text = if (data.itype == 3) {
                context.getString(R.string.wheel_free_draw)
            } else {
                data.cvalue.orDefault("0").formatBigDecimal()
                    .prependCurrency()
            }
        }

        override fun isForViewType(data: WheelRecord, position: Int): Boolean = data.itype != -1

        override fun getItemLayoutID(): Int = R.layout.layout_item_wheel_records
    }

    class LoadingItemDelegate() : ItemViewDelegate<WheelRecord> {

        override fun isForViewType(data: WheelRecord, position: Int): Boolean = data.itype == -1

        override fun convert(
            holder: ViewHolder,
            item: WheelRecord?,
            position: Int
        ) {
        }

        override fun getItemLayoutID(): Int = R.layout.layout_item_cash_records_loading
    }
}
