/*
 * Tracks one selected amount. convert records each item's position so that selectAmount can
 * refresh the old and the new selection by position, and a click hands the item to the listener
 * from setOnAmountClick.
 */
package unnamed

import android.view.View
import com.game.common.extension.formatNumber
import com.game.fortune.R

/** The preset recharge amounts; while first-recharge cash is on, each shows its cashback rate */
class RechargeOptionAdapter(collection: Collection<RechargeAmount>?) : BaseAdapter<RechargeAmount>(collection) {
    private var selectedAmount: RechargeAmount? = null
    private var cashEnabled = false
    private var onAmountClick: ((RechargeAmount?) -> Unit)? = null

    override fun getItemLayoutID(): Int = R.layout.layout_item_recharge_option

    override fun convert(holder: ViewHolder, data: RechargeAmount, position: Int) {
        // selectAmount refreshes a row only when this position is not -1. An amount that was never
        // bound gets its flag set but redraws no row.
        data.position = position
        holder.setText(R.id.recharge_option_amount, formatNumber(data.amount))
        holder.setText(R.id.recharge_option_cashback, String.format(context.getString(R.string.percent), data.cashback))
        holder.setVisibility(R.id.recharge_option_cashback, if (cashEnabled && data.cashback > 0) View.VISIBLE else View.GONE)
        holder.itemView.isSelected = data.selected
        // The listener is read at click time, so one set after binding still applies.
        holder.itemView.setOnClickListener { onAmountClick?.invoke(data) }
    }

    /** Marks [amount] selected (matched by value, as a typed amount is a new item) and clears the old one */
    fun selectAmount(amount: RechargeAmount?) {
        selectedAmount?.let {
            it.selected = false
            if (it.position != -1) notifyItemChanged(it.position)
        }
        selectedAmount = amount
        amount?.let {
            it.selected = true
            if (it.position != -1) notifyItemChanged(it.position)
        }
    }

    fun setCashEnabled(enabled: Boolean) {
        // No rows are refreshed here, so bound rows keep their old cashback visibility until they
        // are bound again.
        cashEnabled = enabled
    }

    fun setOnAmountClick(listener: (RechargeAmount?) -> Unit) {
        onAmountClick = listener
    }
}
