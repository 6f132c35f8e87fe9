/*
 * Asks the user to confirm a withdrawal by showing the amount, the fee at the given rate, that
 * rate as a percentage and the amount left after the fee. Confirming dismisses the dialog and
 * hands the requested amount to the consumer. The setters return the dialog for chaining and must
 * run before the first show, since onCreate reads the fields once.
 */
package com.game.fortune.withdrawal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.util.Consumer
import com.game.common.extension.formatNumber
import com.game.common.extension.prependCurrency
import com.game.fortune.R
import unnamed.inflateLayout
import unnamed.throttleClick
import unnamed.setSizePercent

class WithdrawAmountDialog(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    private var consumer: Consumer<Long>? = null
    private var drawAmount: Long = 0
    /**
     * Treated as a fraction of the amount: it is multiplied by 100 for display and subtracted from
     * 1 for the received amount.
     */
    private var feeRate: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = inflateLayout(R.layout.layout_dialog_withdraw_amount)
        view.findViewById<TextView>(R.id.withdraw_amount)
            .setText(drawAmount.formatNumber().prependCurrency())
        view.findViewById<TextView>(R.id.withdraw_service_fee)
            .setText((drawAmount * feeRate).formatNumber().prependCurrency())
        val ratio = view.findViewById<TextView>(R.id.withdraw_service_rate)
        ratio.setText(ratio.context.getString(R.string.percent).format((feeRate * 100).formatNumber()))

        view.findViewById<TextView>(R.id.withdraw_received)
            .setText((drawAmount * (1 - feeRate)).formatNumber().prependCurrency())

        view.findViewById<View>(R.id.dialog_withdraw_close)
            .setOnClickListener { dismiss() }
        // 申请提现
        view.findViewById<View>(R.id.dialog_withdraw_action)
            .setOnClickListener {
                it.throttleClick {
                    dismiss()
                    // The consumer gets the full requested amount, not the amount after the fee.
                    // With no consumer set, the tap only closes the dialog.
                    consumer?.accept(drawAmount)
                }
            }

        // 设置弹窗尺寸占比
        setSizePercent(view, 0.8f, 0f)
        // 设置点击外部是否可关闭弹窗、点击返回键是否可关闭弹窗
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    fun setConsumer(consumer: Consumer<Long>?): WithdrawAmountDialog {
        this.consumer = consumer
        return this
    }

    fun setDrawAmount(drawAmount: Long): WithdrawAmountDialog {
        this.drawAmount = drawAmount
        return this
    }

    fun setFeeRate(feeRate: Float): WithdrawAmountDialog {
        this.feeRate = feeRate
        return this
    }

}
