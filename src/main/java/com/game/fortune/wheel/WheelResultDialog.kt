/*
 * Dialog that shows one wheel prize. It reads the values stored by its chained setters only in
 * onCreate, so setWheelValue and setWheelBonus must be called before the dialog is first shown.
 */
package com.game.fortune.wheel

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.game.common.extension.formatNumber
import com.game.common.extension.prependCurrency
import com.game.fortune.R
import unnamed.ViewClickUtils
import unnamed.WheelConfig
import unnamed.inflateLayout
import unnamed.setWidthPercent

/**
 * Wheel result dialog to show the prize.
 */
class WheelResultDialog(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    private var wheelValue: WheelConfig.WheelValue? = null
    private var wheelBonus: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null wheelValue counts as not a ticket, so the coin icon and the bonus text are used.
        val isTicket = wheelValue?.type == 3

        val contentView = inflateLayout(R.layout.layout_dialog_wheel_result)
        contentView.findViewById<ImageView>(R.id.wheel_result_icon)
            .setImageResource(if (isTicket) R.drawable.wheel_ticket else R.drawable.wheel_coins)
        // A ticket shows its count, so value 2 gives "x2". Otherwise the bonus, or 0 when unset,
        // is formatted and prefixed with the currency.
        contentView.findViewById<TextView>(R.id.wheel_result_value)
            .text = if (isTicket) {
            "x${wheelValue?.value}"
        } else {
            val bonus = wheelBonus ?: 0
            bonus.formatNumber().prependCurrency()
        }

        contentView.findViewById<View>(R.id.wheel_action_receive).setOnClickListener {
            ViewClickUtils.throttleClick(it) {
                dismiss()
            }
        }

        setWidthPercent(contentView, 1.0f)
        // Back dismisses the dialog but a touch outside it does not. The receive button also
        // dismisses it.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    fun setWheelValue(wheelValue: WheelConfig.WheelValue): WheelResultDialog {
        this.wheelValue = wheelValue
        return this
    }

    fun setWheelBonus(bonus: Double?): WheelResultDialog {
        this.wheelBonus = bonus
        return this
    }
}
