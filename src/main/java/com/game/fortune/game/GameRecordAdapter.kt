/*
 * Lists game records in a multi-delegate adapter with two row types: data rows and a loading
 * footer. The row type depends only on cprojid: a record whose cprojid is null or empty is drawn
 * as the loading row, and any other record is drawn as a game record. The footer is a single
 * lazily built GameRecord instance. addFooter appends it and removeFooter takes it out again, with
 * footerAdded tracking whether it is in the list.
 */
package com.game.fortune.game

import android.graphics.Color
import android.widget.TextView
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.utils.ItemViewType
import unnamed.ViewHolder
import unnamed.GameRecord
import unnamed.ItemViewDelegate
import unnamed.MultiDelegateAdapter

class GameRecordAdapter(collection: MutableCollection<GameRecord>?)
    : MultiDelegateAdapter<GameRecord>(collection) {

    var footerAdded: Boolean = false
        private set

    init {
        addItemViewDelegate(ItemViewType.DATA, GameRecordItemDelegate())
        // View type of the loading footer
        addItemViewDelegate(ItemViewType.FOOTER, LoadingItemDelegate())
    }

    val footer: GameRecord by lazy {
        GameRecord()
    }

    fun addFooter() {
        add(footer)
        footerAdded = true
    }

    fun removeFooter() {
        // The guard skips removal when no footer was added. remove depends on footer returning the
        // same lazy instance that addFooter appended.
        if (footerAdded) {
            remove(footer)
            footerAdded = false
        }
    }

    class GameRecordItemDelegate : ItemViewDelegate<GameRecord> {
        override fun getItemLayoutID(): Int =
            R.layout.layout_item_game_records

        override fun isForViewType(data: GameRecord, position: Int): Boolean {
            // This check is the exact opposite of LoadingItemDelegate's, so every record matches
            // exactly one of the two delegates.
            return !data.cprojid.isNullOrEmpty()
        }

        override fun convert(holder: ViewHolder, data: GameRecord, position: Int) {


            // Running inside the holder's context lets getString below resolve the "lost" label.
            with(holder.context, {
                holder.setText(R.id.game_record_game_time,
                        Utility.formatDateTime(data.ccreatedTime))
                holder.setText(R.id.game_record_game_name, data.cgameName ?: "")
                holder.setText(R.id.game_record_game_amount,
                        formatNumber(data.itmoney).prependCurrency())

                // 從資料分析
                val win = (data.ibonus ?: 0.0) > 0.0
                //  尚未開獎: ---- #FFFFFF
                //  賠錢: LOST #BC463A
                // 贏錢: 彩金 #E4A642
                holder.getView<TextView>(R.id.game_record_game_state).also {
                    // Any awardFlag other than 0, including null, falls through to the win or lost
                    // branches. For example, awardFlag 1 with ibonus 12.5 shows the formatted 12.5
                    // with a currency prefix in gold. awardFlag 1 with ibonus 0 or null shows the
                    // lost string in red.
                    it.text = if (data.awardFlag == 0) {
                        "----"
                    } else if (win) {
                        formatNumber(data.ibonus).prependCurrency()
                    } else {
                        getString(R.string.game_records_state_lost)
                    }

                    // The colour is chosen by the same three cases, in the same order, as the text
                    // above, so the text and its colour always agree.
                    it.setTextColor(Color.parseColor(when {
                        data.awardFlag == 0 -> "#FFFFFF"
                        win -> "#E4A642"
                        else -> "#BC463A"
                    }))
                }
            })
        }
    }

    class LoadingItemDelegate : ItemViewDelegate<GameRecord> {
        override fun getItemLayoutID(): Int =
            R.layout.layout_item_cash_records_loading

        override fun isForViewType(data: GameRecord, position: Int): Boolean {
            return data.cprojid.isNullOrEmpty()
        }

        /**
         * Nothing is bound here; the loading row shows its layout as it is.
         */
        override fun convert(holder: ViewHolder, item: GameRecord?, position: Int) {
        }

    }
}
