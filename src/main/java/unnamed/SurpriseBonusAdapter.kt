/*
 * Adapter that lists surprise bonus items, showing the rate, the cash amount, the derived bonus
 * and the total, and allowing one selected item. convert binds each row and records its position.
 * A click toggles the item and routes through setSelectedItem, which clears the previous item,
 * marks the new one, redraws both rows and notifies the listener. refresh clears the selection
 * after loading new data.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.core.util.Consumer
import androidx.core.view.forEach
import com.game.common.extension.formatNumber
import com.game.common.extension.prependCurrency
import com.game.fortune.R

class SurpriseBonusAdapter @JvmOverloads constructor(
    collection: Collection<SurpriseItem>?,
) :
    BaseAdapter<SurpriseItem>(collection) {

    private var selectedItem: SurpriseItem? = null

    private var onSelectedListener: Consumer<SurpriseItem>? = null

    override fun getItemLayoutID(): Int {
        return R.layout.layout_item_surprise
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder, data: SurpriseItem, position: Int) {
        // The stored position lets setSelectedItem redraw this row later.
        data.position = position
        val availableStatus = data.isAvailable

        (holder.itemView as ViewGroup).forEach {
            it.isEnabled = availableStatus
            if (it is ViewGroup) {
                it.forEach {
                    it.isEnabled = availableStatus
                }
            }
        }

        // rate is a percent, so rate 10 becomes factor 0.1 for the bonus.
        val bonusAmount = MoneyUtils.bonusAmount(data.imoney, data.rate / 100F)
        with(holder) {
            setText(R.id.surprise_bonus_rate, "+${data.rate.formatNumber()}%")
            setText(R.id.surprise_cash_amount, data.imoney.formatNumber())
            setText(R.id.surprise_bonus_amount, bonusAmount.formatNumber())
            setText(
                R.id.surprise_total_amount,
                MoneyUtils.totalAmount(data.imoney, bonusAmount).formatNumber()
            )

            setText(R.id.surprise_amount, data.imoney.formatNumber().prependCurrency())
            setSelected(R.id.surprise_selected, data.selected)

            itemView.isEnabled = availableStatus
            itemView.setOnClickListener {
                // Clicking a selected item passes null, which clears the selection.
                data.selected = !data.selected
                val selected = if (data.selected) data else null
                setSelectedItem(selected)
            }
        }
    }

    override fun refresh(list: List<SurpriseItem>?) {
        super.refresh(list)
        setSelectedItem(null)
    }

    fun setOnSelectedListener(listener: Consumer<SurpriseItem>?) {
        onSelectedListener = listener
    }

    fun setSelectedItem(item: SurpriseItem?) {
        if (selectedItem == null && item == null) {
            return
        }
        // Items are matched by imoney, so picking another item with the same amount does nothing.
        if (selectedItem?.imoney == item?.imoney) {
            return
        }
        selectedItem?.run {
            selected = false
            // -1 marks an item that was never bound, so no row is redrawn.
            if (position == -1) return@run
            notifyItemChanged(position)
        }
        selectedItem = item
        selectedItem?.run {
            selected = true
            if (position == -1) return@run
            notifyItemChanged(position)
        }
        // The listener receives null when the selection is cleared.
        onSelectedListener?.accept(item)
    }
}
