package unnamed

import android.graphics.Color
import android.text.TextUtils
import com.game.common.extension.dpToPx
import com.game.common.extension.formatMoney
import com.game.common.widget.StrokeTextView
import com.game.fortune.R

class SignInAdapter(data: Collection<SignInItem>?) : fo2<SignInItem>(data) {
    var clickListener: ItemConsumer<SignInItem>? = null

    init {
        addItemViewDelegate(1, NormalItemDelegate())
        addItemViewDelegate(2, LastItemDelegate())
    }

    private fun bindItem(helper: y35, signIn: SignInItem, index: Int) {
        val isReceived = signIn.state == 1
        val isViewReceived = signIn.state == 0

        helper.d().isSelected = isReceived

        helper.f0(R.id.signin_card_mask, isViewReceived)

        helper.Y(R.id.signin_day, signIn.everyDayTitle)
        helper.b0(R.id.signin_day, Color.parseColor(if (isReceived) "#D27BFF" else "#6C79B3"))

        val isBonus = TextUtils.isDigitsOnly(signIn.everyDayMoney ?: "")

        if (isBonus) {
            val bonusView = helper.e(R.id.signin_bonus) as StrokeTextView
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
            helper.Y(R.id.signin_gift_text, signIn.everyDayMoney)
        }

        helper.f0(R.id.signin_bonus, isBonus)
        helper.f0(R.id.signin_gift_text, !isBonus)
        helper.f0(R.id.signin_gift_image, !isBonus)
        helper.f0(R.id.signin_bonus_max, !isBonus)
        helper.f0(R.id.signin_received, isViewReceived)

        helper.d().setOnClickListener {
            clickListener?.accept(signIn)
        }
    }

    inner class NormalItemDelegate : lp1<SignInItem> {
        override fun a(item: SignInItem, index: Int) = !item.last

        override fun getItemLayoutID(): Int {
            return R.layout.layout_item_signin_bonus
        }

        override fun convert(holder: y35, data: SignInItem, position: Int) {
            bindItem(holder, data, position)
        }
    }

    inner class LastItemDelegate : lp1<SignInItem> {
        override fun a(item: SignInItem, index: Int) = item.last

        override fun getItemLayoutID(): Int {
            return R.layout.layout_item_signin_last
        }

        override fun convert(holder: y35, data: SignInItem, position: Int) {
            bindItem(holder, data, position)
        }
    }
}
