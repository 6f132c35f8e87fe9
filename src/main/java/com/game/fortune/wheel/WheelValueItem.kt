/*
 * Displays one wheel reward slot, inflated directly into this FrameLayout. Child views are bound
 * in onFinishInflate. setValue then shows either the thanks text or the icon with its value,
 * depending on the reward type. setWheelShaped shows or hides the highlight view and logs the
 * stored reward's index.
 */
package com.game.fortune.wheel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.game.fortune.R
import unnamed.AppLogger
import unnamed.WheelConfig
import unnamed.gone
import unnamed.show

/**
 * 转盘奖励条目展示
 */
class WheelValueItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept only for the index in the selection log, and null until setValue is called.
     */
    private var data: WheelConfig.WheelValue? = null

    private lateinit var shaped: ImageView
    private lateinit var icon: ImageView
    private lateinit var value: TextView
    private lateinit var thanks: TextView

    init {
        inflate(context, R.layout.layout_item_wheel_value, this)
    }

    /**
     * The lateinit views are assigned only here, which runs when this view is inflated from XML.
     * Calling setValue or setWheelShaped before that throws an uninitialized property error.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        shaped = findViewById(R.id.wheel_fan_shaped)
        icon = findViewById(R.id.wheel_icon)
        value = findViewById(R.id.wheel_value)
        thanks = findViewById(R.id.wheel_thanks)
    }

    fun setValue(data: WheelConfig.WheelValue) {
        this.data = data
        // 类型为4时只显示thanks，隐藏图标和数值
        if (data.type == 4) {
            icon.gone()
            value.gone()
            thanks.show()
        } else {
            icon.show()
            value.show()
            thanks.gone()

            // 设置icon的显示和内容
            val ticket: Boolean = data.type == 3
            icon.setImageResource(if (ticket) R.drawable.wheel_ticket else R.drawable.wheel_coins)
            value.text = data.value
        }
    }

    fun setWheelShaped(selected: Boolean) {
        if (selected) {
            shaped.show()
        } else {
            shaped.gone()
        }
        // Logs a null index if setValue has not been called yet.
        AppLogger.tag("Wheel").debug("The wheel index: ${data?.index} is selected: $selected")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

}
