/*
 * Binds one broadcast row: itype 0 builds a win message that names the game, and any other itype
 * builds a withdrawal message. Both are formatted from resources and run through parseHtml. When a
 * listener is set and the item has both gid and cgameid, the first occurrence of cgameid in the
 * text becomes a colored, non-underlined clickable span that hands a GameInfo to the listener.
 * Every row gets LinkMovementMethod so that spans can receive taps.
 */
package com.game.fortune.main.home

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.game.common.extension.formatNumber
import com.game.common.extension.parseHtml
import com.game.common.extension.prependCurrency
import com.game.fortune.R
import com.henley.smartadapter.abslistview.adapter.CommonAdapter
import unnamed.AwardBroadcastItem
import unnamed.GameActionListener
import unnamed.GameInfo
import unnamed.ViewHolder

class AwardBroadcastAdapter(data: Collection<AwardBroadcastItem>?)
    : CommonAdapter<AwardBroadcastItem>(data) {

    private val linkColor = Color.parseColor("#FFC446")
    private var gameActionListener: GameActionListener? = null

    override fun getItemLayoutID(): Int = R.layout.layout_item_home_broadcast

    override fun convert(holder: ViewHolder, data: AwardBroadcastItem, position: Int) {
        // Declared var because a clickable row replaces it with a spannable copy.
        var broadcastContent: CharSequence = if (data.itype == 0) {
            // 中奖
            val content = String.format(context.getString(R.string.home_award_won_text),
                    data.cnickname, data.imoney.formatNumber().prependCurrency(), data.cgameid
            )
            content.parseHtml()
        } else {
            // 取款
            val content = String.format(context.getString(R.string.home_award_withdraw_text),
                    data.cnickname, data.imoney.formatNumber().prependCurrency()
            )
            content.parseHtml()
        }

        // 游戏可点击
        val gameClickable = data.itype == 0 && this.gameActionListener != null
                && !data.gid.isNullOrEmpty() && !data.cgameid.isNullOrEmpty()

        val textView = holder.getView<TextView>(R.id.award_broadcast)
        /**
         * The hotspot moving the color change was removed
         */
        textView.highlightColor = Color.TRANSPARENT

        if (gameClickable) {
            val content = SpannableString.valueOf(broadcastContent)
            // Searches the rendered text. If cgameid does not appear in it literally, start is -1
            // and the row keeps plain text.
            val start = content.indexOf(data.cgameid!!)
            if (start != -1) {
                val end = start + data.cgameid!!.length
                content.setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = this@AwardBroadcastAdapter.linkColor
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        // Re-checked at tap time, because the listener field is read when the span
                        // is clicked, not when the row is bound.
                        if (gameActionListener != null && !data.gid.isNullOrEmpty()) {
                            val gameInfo = GameInfo(data.gid, data.cgameid)
                            // The first argument is passed as null; only the game info is
                            // supplied.
                            gameActionListener?.onGameClick(null, gameInfo)
                        }
                    }

                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // Replaces the text even when no span was added, which still shows the same
            // characters.
            broadcastContent = content
        }

        textView.text = broadcastContent
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Takes effect for rows bound afterwards; rows already bound without a span stay plain until
     * they are rebound.
     */
    fun setOnGameActionListener(listener: GameActionListener?) {
        this.gameActionListener = listener
    }
}
