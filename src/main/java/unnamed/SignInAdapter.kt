package unnamed

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.game.common.extension.dpToPx
import com.game.common.extension.formatMoney
import com.game.common.widget.StrokeTextView
import com.game.fortune.R

class SignInAdapter(data: Collection<SignInItem>?) : MultiDelegateAdapter<SignInItem>(data) {
    var clickListener: ItemConsumer<SignInItem>? = null

    init {
        addItemViewDelegate(1, NormalItemDelegate())
        addItemViewDelegate(2, LastItemDelegate())
    }

    private fun bindItem(helper: ViewHolder, signIn: SignInItem, index: Int) {
        val isReceived = signIn.state == 1
        val isViewReceived = signIn.state == 0

        helper.itemView.isSelected = isReceived

        helper.setVisibility(R.id.signin_card_mask, if (isViewReceived) View.VISIBLE else View.GONE)

        helper.setText(R.id.signin_day, signIn.everyDayTitle)
        helper.getView<TextView>(R.id.signin_day).setTextColor(Color.parseColor(if (isReceived) "#D27BFF" else "#6C79B3"))

        val isBonus = TextUtils.isDigitsOnly(signIn.everyDayMoney ?: "")

        if (isBonus) {
            val bonusView = helper.getView<StrokeTextView>(R.id.signin_bonus)
            bonusView.text = signIn.everyDayMoney?.formatMoney()
            bonusView.setTextColor(Color.parseColor(if (isReceived) "#F5D599" else "#6A619A"))
            bonusView.setStrokeWidth(if (isReceived) bonusView.context.dpToPx(1f) else 0f)
            bonusView.setLinearGradient(
                if (isReceived) intArrayOf(
                    Color.parseColor("#FFFFFF"),
                    Color.parseColor("#F5D599"),
                    Color.parseColor("#F2E2BA")
                ) else intArrayOf(
                    Color.parseColor("#6A619A"),
                    Color.parseColor("#6A619A"),
                    Color.parseColor("#6A619A")
                ),
                null,
                1
            )
        } else {
            helper.setText(R.id.signin_gift_text, signIn.everyDayMoney)
        }

        helper.setVisibility(R.id.signin_bonus, if (isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_gift_text, if (!isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_gift_image, if (!isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_bonus_max, if (!isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_received, if (isViewReceived) View.VISIBLE else View.GONE)

        helper.itemView.setOnClickListener {
            clickListener?.accept(signIn)
        }
    }

    inner class NormalItemDelegate : ItemViewDelegate<SignInItem> {
        override fun isForViewType(item: SignInItem, index: Int) = !item.last

        override fun getItemLayoutID(): Int {
            return R.layout.layout_item_signin_bonus
        }

        override fun convert(holder: ViewHolder, data: SignInItem, position: Int) {
            bindItem(holder, data, position)
        }
    }

    inner class LastItemDelegate : ItemViewDelegate<SignInItem> {
        override fun isForViewType(item: SignInItem, index: Int) = item.last

        override fun getItemLayoutID(): Int {
            return R.layout.layout_item_signin_last
        }

        override fun convert(holder: ViewHolder, data: SignInItem, position: Int) {
            bindItem(holder, data, position)
        }
    }
}
