/*
 * Binds each piggy-bank level to a row showing the level number, the maximum withdrawal, a full
 * flag and a break button, with the first row drawn smaller and its plate selected. Each row
 * compares currentMoney with the level's needIfillMoney, so the owner must set currentMoney and
 * unitLabel before rows are bound. A break tap passes the row's Level to breakListener.
 */
package com.game.fortune.main.gullak

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.game.common.extension.dpToPx
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.fortune.R
import unnamed.BaseAdapter
import unnamed.GullakInfo.Level
import unnamed.OnBreakListener
import unnamed.ViewHolder
import unnamed.throttleClick

/**
 * 数据列表Adapter
 *
 */
class GullakLevelAdapter(
    collection: Collection<Level>?
) : BaseAdapter<Level>(collection) {

    // 单位标签
    var unitLabel: CharSequence? = null
    /**
     * This is a plain property, so changing it does not rebind rows that are already shown; the
     * new value only affects later binds.
     */
    var currentMoney = 0.0

    // 打破
    var breakListener: OnBreakListener? = null

    override fun getItemLayoutID(): Int {
        return R.layout.layout_item_gullak_data
    }

    override fun convert(holder: ViewHolder, data: Level, position: Int) {
        data.apply {
            val isFirst = position == 0 // 是否是第一个
            // Equal values count as enough, so 100.0 against 100.0 shows the full flag and selects
            // the break text.
            val enough = currentMoney >= needIfillMoney // 存款是否足够
            // The first row gets 0.78, which makes the pig 129 × 0.78 = 100.62 dp wide and 147 ×
            // 0.78 = 114.66 dp tall; other rows are 129 × 147 dp.
            val scale = if (isFirst) 0.78f else 1f
            holder.setText(R.id.piggy_level, ilevel.toString())
            holder.setText(
                R.id.piggy_max_amount,
                String.format(
                    context.getString(R.string.gullak_max_amount),
                    formatNumber(maxWithdrawMoney).prependCurrency()
                )
            )
            holder.setSelected(R.id.piggy_plate, isFirst)
            holder.setVisibility(
                R.id.piggy_full_flag,
                if (enough) View.VISIBLE else View.GONE
            )
            (holder.getView(R.id.piggy_pig) as ImageView).let {
                it.setImageResource(R.drawable.gullak_gullak)
                val layoutParams = it.layoutParams
                // The size is set on every bind because a recycled view may still carry the other
                // scale.
                layoutParams.width = it.context.dpToPx(129 * scale)
                layoutParams.height = it.context.dpToPx(147 * scale)
                it.layoutParams = layoutParams
            }
            (holder.getView(R.id.piggy_break_amount) as TextView).apply {
                isSelected = enough
                text = String.format(
                    context.getString(
                        R.string.gullak_break_amount
                    ), unitLabel, formatNumber(needIfillMoney).prependCurrency()
                )
                // A new listener is set on each bind and captures this row's Level; if
                // breakListener is null, the tap does nothing.
                setOnClickListener {
                    it.throttleClick {
                        breakListener?.onBreak(data)
                    }
                }
            }
        }
    }
}
