/*
 * Builds a dialog that explains a first-recharge bonus rule and lists its amount tiers. Callers
 * get an instance from create, set the rule and amount list through the chained setters, and then
 * show it. onCreate reads both fields once, so they must be set before the dialog is first
 * created. The rule picks the title and tips text, and the same rule and list go to
 * FirstRechargeRuleAdapter for the list of tiers.
 */
package com.game.fortune.recharge

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.fortune.R
import unnamed.FirstRechargeRuleAdapter
import unnamed.RechargeAmount
import unnamed.throttleClick
import unnamed.inflateLayout
import unnamed.setWidthPercent

class FirstRechargeRuleDialog private constructor(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    companion object {
        fun create(context: Context): FirstRechargeRuleDialog {
            return FirstRechargeRuleDialog(context)
        }
    }

    /**
     * The default of 0 matches neither constant, so the title and tips stay empty unless
     * setFirstRechargeRule is called.
     */
    @FirstRechargeRule
    private var firstRechargeRule = 0

    /**
     * May be null or empty; the safe calls below then pass nulls into formatNumber and the format
     * arguments.
     */
    private var rechargeAmounts: List<RechargeAmount>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = inflateLayout(R.layout.layout_dialog_first_recharge_rule)

        val titleView = view.findViewById<TextView>(R.id.dialog_first_recharge_rule_title)
        titleView.text = when (firstRechargeRule) {
            FirstRechargeRule.CASH_BACK -> titleView.context.getString(R.string.recharge_cash_back_title)
            FirstRechargeRule.INSTANT_CASH -> titleView.context.getString(R.string.recharge_instant_cash_title)
            else -> ""
        }

        val tipsView = view.findViewById<TextView>(R.id.dialog_first_recharge_rule_tips)
        tipsView.text = when (firstRechargeRule) {
            FirstRechargeRule.CASH_BACK -> view.context.getString(R.string.recharge_cash_back_tips)
            FirstRechargeRule.INSTANT_CASH -> {
                // The tips span from the first entry's minimum to the last entry's maximum, and
                // quote the last entry's instantCash. For example, tiers 100–499 and 500–2000 give
                // 100 and 2000, each with prependCurrency applied.
                view.context.getString(R.string.recharge_instant_cash_tips).format(
                    formatNumber(rechargeAmounts?.firstOrNull()?.amountRange?.minAmount).prependCurrency(),
                    formatNumber(rechargeAmounts?.lastOrNull()?.amountRange?.maxAmount).prependCurrency(),
                    rechargeAmounts?.lastOrNull()?.instantCash
                )
            }
            else -> ""
        }

        val rulesView = view.findViewById<RecyclerView>(R.id.dialog_first_recharge_rules)
        rulesView.adapter = FirstRechargeRuleAdapter(firstRechargeRule, rechargeAmounts)

        // One listener is shared by the action and close views, so both only dismiss, and each
        // goes through throttleClick.
        val onClickListener = View.OnClickListener {
            it.throttleClick {
                dismiss()
            }
        }
        view.findViewById<View>(R.id.dialog_first_recharge_rule_action).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.dialog_first_recharge_rule_close).setOnClickListener(onClickListener)

        setWidthPercent(view)
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    fun setFirstRechargeRule(@FirstRechargeRule firstRechargeRule: Int): FirstRechargeRuleDialog {
        this.firstRechargeRule = firstRechargeRule
        return this
    }

    fun setRechargeAmounts(rechargeAmounts: List<RechargeAmount>?): FirstRechargeRuleDialog {
        this.rechargeAmounts = rechargeAmounts
        return this
    }

}
