/*
 * Shows the wheel reward rules by filling one text template with a currency-formatted minimum
 * amount and a day count, and closes when either the action or the close button is tapped. The
 * setters store values and return the dialog so calls can be chained. onCreate reads those values
 * once when it builds the content, so set them before the dialog is first shown.
 */
package com.game.fortune.wheel

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.game.common.extension.formatNumber
import com.game.common.extension.prependCurrency
import com.game.fortune.R
import unnamed.inflateLayout
import unnamed.throttleClick
import unnamed.setSizePercent

/**
 * 转盘奖励规则提示弹窗
 */
class WheelRuleDialog(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    /**
     * 规则说明中显示的天数
     */
    private var days: Int = 0
    /**
     * 规则说明中显示的最小金额
     */
    private var minAmount: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = inflateLayout(R.layout.layout_dialog_wheel_rule)

        /**
         * 规则说明：最小金额及天数
         */
        val content = view.findViewById<TextView>(R.id.dialog_wheel_rule_content)
        val format = content.context.getString(R.string.wheel_rule_content)
        // The template's first placeholder receives the formatted amount as text and the second
        // receives days as an Int, so the resource's placeholders must accept those types in that
        // order.
        content.text = format.format(minAmount.formatNumber().prependCurrency(), days)

        /**
         * 操作按钮点击后关闭弹窗
         */
        view.findViewById<View>(R.id.dialog_wheel_rule_action).setOnClickListener {
            it.throttleClick { dismiss() }
        }

        // 关闭弹窗
        view.findViewById<View>(R.id.dialog_wheel_rule_close).setOnClickListener {
            it.throttleClick { dismiss() }
        }

        // 弹窗按照百分比显示
        setSizePercent(view = view)
        // 设置是否允许点击外部/点击返回键以取消弹窗
        setCancelable(true)
        // The back key still cancels because the dialog is cancelable, but taps outside it are
        // ignored.
        setCanceledOnTouchOutside(false)
    }

    fun setDays(days: Int): WheelRuleDialog {
        this.days = days
        return this
    }

    fun setMinAmount(minAmount: Double): WheelRuleDialog {
        this.minAmount = minAmount
        return this
    }

}
