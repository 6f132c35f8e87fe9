/*
 * Turns each RechargeAmount into one numbered rule line for the first-recharge rules list.
 * ruleType 1 takes the percentage from cashback and 2 from instantCash. The range bounds get
 * currency formatting, the matching rule template is filled in, and the result is parsed as HTML
 * into the item's text view.
 */
package unnamed

import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.extension.parseHtml
import com.game.fortune.R

class FirstRechargeRuleAdapter(val ruleType:Int, data: Collection<RechargeAmount>?) : BaseAdapter<RechargeAmount>(data) {

    override fun convert(holder: ViewHolder, data: RechargeAmount, position: Int) {
        // Any ruleType other than 1 or 2 leaves both rate and desc empty.
        val rate = when(ruleType){
            1->{
                String.format(context.getString(R.string.percent), data.cashback)
            }
            2->{
                String.format(context.getString(R.string.percent), data.instantCash)
            }
            else-> ""
        }
        val min = formatNumber(data.amountRange?.minAmount).prependCurrency()
        val max = formatNumber(data.amountRange?.maxAmount).prependCurrency()
        val desc = when(ruleType){
            1-> {
                // Rules are numbered from position + 1. When min equals max, an empty string goes
                // in the max slot.
                context.getString(R.string.recharge_cash_back_rule).format(position + 1, min,if (min == max) "" else max,rate)
            }
            2-> {
                context.getString(R.string.recharge_instant_cash_rule).format(position + 1, min,if (min == max) "" else max,rate)
            }
            else-> ""
        }
        holder.setText(R.id.first_recharge_rule, parseHtml(desc))
    }

    override fun getItemLayoutID(): Int {
        return R.layout.layout_item_first_recharge_rules
    }
}
