/*
 * Shows a rules dialog whose five rule lines are filled from string resources with the caller's
 * title. The rate is colored in rule three, and each prefix-plus-digits run is colored in rule
 * four. Callers chain create, setGullakTitle and setGullakRate before the first show, because
 * onCreate reads title and gullakRate only once while building the content. Both dismiss controls
 * share one throttled listener.
 */
package com.game.fortune.main.gullak

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.game.common.config.Config
import com.game.common.extension.formatNumber
import com.game.fortune.R
import unnamed.inflateLayout
import unnamed.setWidthPercent
import unnamed.throttleClick

class GullakRuleDialog(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    /**
     * Passed as-is to every String.format call, so a null title is formatted like any other
     * argument.
     */
    private var title: CharSequence? = null
    /**
     * A fraction that onCreate multiplies by 100 before formatting. For example, 0.05 is shown as
     * about 5 inside the percent resource.
     */
    private var gullakRate: Float = 0.0f

    /**
     * 标题
     */
    fun setGullakTitle(title: CharSequence?): GullakRuleDialog {
        this.title = title
        return this
    }

    /**
     * 存钱罐利率
     */
    fun setGullakRate(piggyRate: Float): GullakRuleDialog {
        // Only stored here; a change after the dialog has been created is not reflected in the
        // texts already built.
        this.gullakRate = piggyRate
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One color shared by the rate span in rule three and the prefix spans in rule four.
        val contentTextColor = Color.parseColor("#E4A642");
        val rootView = inflateLayout(R.layout.layout_dialog_gullak_rule)

        // 标题
        rootView.findViewById<TextView>(R.id.dialog_gullak_rules_title).run {
            // Rules one, two and five take the title as their only format argument.
            text = String.format(context.getString(R.string.gullak_rules_title), title)
        }

        // 第一条规则
        rootView.findViewById<TextView>(R.id.dialog_gullak_rules_content1).run {
            text = String.format(context.getString(R.string.gullak_rules_content1), title)
        }

        // 第二条规则
        rootView.findViewById<TextView>(R.id.dialog_gullak_rules_content2).run {
            text = String.format(context.getString(R.string.gullak_rules_content2), title)
        }

        // 第三条规则
        rootView.findViewById<TextView>(R.id.dialog_gullak_rules_content3).run {
            // 匹配利率
            val rate = String.format(context.getString(R.string.percent), (gullakRate * 100).formatNumber())
            // The rate is located with indexOf in the finished sentence, so only its first
            // occurrence is colored. If it is not found, the text is shown without a span.
            // INCLUSIVE_EXCLUSIVE extends the color to text inserted at the span start but not at
            // its end.
            val contentSpan = SpannableString.valueOf(
                    String.format(context.getString(R.string.gullak_rules_content3), rate, title)
            )
            // 将 `利率` 字样染色
            contentSpan.indexOf(rate).takeIf { it >= 0 }?.also { index ->
                contentSpan.setSpan(
                        ForegroundColorSpan(contentTextColor),
                        index,
                        index + rate.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            text = contentSpan
        }

        // 第四条规则
        rootView.findViewById<TextView>(R.id.dialog_gullak_rules_content4).run {
            // The same prefix is a format argument and the start of the regex, so every prefix
            // followed by digits in the sentence gets a span.
            val rsPrefix = Config.instance.rsPrefix
            val contentSpan = SpannableString.valueOf(
                    String.format(context.getString(R.string.gullak_rules_content4), title, rsPrefix)
            )
            // 将 `前缀+数字` 字样染色
            Regex("$rsPrefix\\d+").findAll(contentSpan).forEach { result ->
                contentSpan.setSpan(
                        ForegroundColorSpan(contentTextColor),
                        result.range.first,
                        result.range.last + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            text = contentSpan
        }

        // 第五条规则
        rootView.findViewById<TextView>(R.id.dialog_gullak_rules_content5).run {
            text = String.format(context.getString(R.string.gullak_rules_content5), title)
        }

        // Routing dismiss through throttleClick lets the throttle filter rapid repeat taps on
        // either button.
        val onClickListener = View.OnClickListener { v -> v.throttleClick { dismiss() } }
        rootView.findViewById<View>(R.id.dialog_gullak_rule_action).setOnClickListener(onClickListener)
        rootView.findViewById<View>(R.id.dialog_gullak_rule_close).setOnClickListener(onClickListener)

        // Back press can cancel the dialog, but a touch outside it does not.
        setWidthPercent(rootView)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    companion object {
        /**
         * Returns a fresh dialog so configuration can be chained onto it.
         */
        fun create(context: Context): GullakRuleDialog = GullakRuleDialog(context)
    }

}
