/*
 * Binds withdraw amounts to list rows and tracks a single selected item. Each bind stores the row
 * position on its item, shows the formatted amount larger when selected, and marks the row and its
 * direct children selected. A click flips the item's flag and passes the item, or null, to
 * setSelectedItem, which unselects the previous item, refreshes both rows through their stored
 * positions and notifies the listener.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import com.game.common.extension.formatNumber
import com.game.common.extension.prependCurrency
import com.game.fortune.R

class WithdrawAmountAdapter(collection: Collection<WithdrawItem>?) :
    BaseAdapter<WithdrawItem>(collection) {
    private var selectedItem: WithdrawItem? = null
    private var selectionListener: SelectionListener? = null

    override fun getItemLayoutID(): Int {
        return R.layout.layout_item_withdraw_amount
    }

    override fun convert(holder: ViewHolder, data: WithdrawItem, position: Int) {
        data.position = position
        val tvAmount = holder.getView<TextView>(R.id.withdraw_amount)
        tvAmount.text = formatNumber(data.amount).prependCurrency()
        tvAmount.setTextSize(if (data.selected) 22f else 17.5f)
        with(holder.itemView) {
            isSelected = data.selected
            val group = this as ViewGroup
            for (i in 0 until group.childCount) {
                group.getChildAt(i).isSelected = data.selected
            }
            setOnClickListener {
                data.selected = !data.selected
                if (!data.selected) {
                    setSelectedItem(null)
                } else {
                    setSelectedItem(data)
                }
            }
        }
    }

    fun setSelectedItem(item: WithdrawItem?) {
        if (selectedItem == null && item == null) return
        // Items are matched by amount, so another item with the same amount counts as already
        // selected and nothing changes.
        if (selectedItem?.amount == item?.amount) return
        selectedItem?.let {
            it.selected = false
            if (it.position != -1) notifyItemChanged(it.position)
        }
        selectedItem = item
        item?.let {
            it.selected = true
            if (it.position != -1) notifyItemChanged(it.position)
        }
        selectionListener?.onSelected(item)
    }

    fun setSelectionListener(listener: SelectionListener?) {
        this.selectionListener = listener
    }
}
