/*
 * Shows sign-in days with two row layouts: items whose last flag is false use the normal bonus
 * layout, and the last item uses its own layout. Both layouts bind through bindItem. refreshDays
 * wraps SignInState days in CoinDay so their state codes match what bindItem checks.
 * setOnDayClickListener unwraps a clicked CoinDay back to its SignInState. A click on any row
 * hands its item to clickListener, which may be null.
 */
package unnamed

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.util.Consumer
import com.game.common.ApplicationHelper
import com.game.common.extension.dpToPx
import com.game.common.extension.prependCurrency
import com.game.common.widget.StrokeTextView
import com.game.fortune.R

class SignInAdapter(data: Collection<SignInItem>?) : MultiDelegateAdapter<SignInItem>(data) {
    /**
     * setOnDayClickListener replaces this value, and the listener it installs ignores items that
     * are not CoinDay.
     */
    var clickListener: Consumer<SignInItem>? = null

    init {
        addItemViewDelegate(1, NormalItemDelegate())
        addItemViewDelegate(2, LastItemDelegate())
    }

    /** The coin sign-in's days (SignInState), drawn as sign-in items: its NOT_SIGN day is the one to sign */
    @JvmName("refreshDays")
    fun refresh(days: List<SignInState>) = refresh(days.map { CoinDay(it) })

    fun setOnDayClickListener(listener: (SignInState) -> Unit) {
        clickListener = Consumer { (it as? CoinDay)?.let { coinDay -> listener(coinDay.day) } }
    }

    /**
     * Converts states for bindItem: NOT_SIGN becomes 1 (the highlighted, claimable day) and SIGNED
     * becomes 0 (masked as received). Any other state value passes through unchanged.
     */
    private class CoinDay(val day: SignInState) : SignInItem() {
        override val state: Int
            get() = when (day.state) {
                SignInState.NOT_SIGN -> 1
                SignInState.SIGNED -> 0
                else -> day.state
            }
        override val everyDayTitle: String
            get() = ApplicationHelper.getApplication().getString(R.string.sign_in_day, day.day)
        override val everyDayMoney: String
            get() = day.bonus.toString()
        override val last: Boolean
            get() = day.last
    }

    private fun bindItem(helper: ViewHolder, signIn: SignInItem, index: Int) {
        // State 1 selects the row and gives it the purple title and the gold stroked bonus. State
        // 0 shows the mask and the received badge. Any other value shows neither.
        val isReceived = signIn.state == 1
        val isViewReceived = signIn.state == 0

        helper.itemView.isSelected = isReceived

        helper.setVisibility(R.id.signin_card_mask, if (isViewReceived) View.VISIBLE else View.GONE)

        helper.setText(R.id.signin_day, signIn.everyDayTitle)
        helper.getView<TextView>(R.id.signin_day).setTextColor(Color.parseColor(if (isReceived) "#D27BFF" else "#6C79B3"))

        // An amount made only of digits is drawn as a coin bonus; anything else is drawn as a gift
        // label. For example, "50" shows with a currency prefix, while text goes to
        // signin_gift_text. isDigitsOnly("") is true, so a null or empty amount also counts as a
        // bonus.
        val isBonus = TextUtils.isDigitsOnly(signIn.everyDayMoney ?: "")

        if (isBonus) {
            val bonusView = helper.getView<StrokeTextView>(R.id.signin_bonus)
            bonusView.text = signIn.everyDayMoney?.prependCurrency()
            bonusView.setTextColor(Color.parseColor(if (isReceived) "#F5D599" else "#6A619A"))
            // The stroke is 1dp converted to pixels only on the claimable day, and zero otherwise.
            bonusView.setStrokeWidth(if (isReceived) bonusView.context.dpToPx(1f).toFloat() else 0f)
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

        // The bonus view and the three gift views never show together. Every bind sets all of them
        // because a recycled holder keeps the previous row's visibility.
        helper.setVisibility(R.id.signin_bonus, if (isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_gift_text, if (!isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_gift_image, if (!isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_bonus_max, if (!isBonus) View.VISIBLE else View.GONE)
        helper.setVisibility(R.id.signin_received, if (isViewReceived) View.VISIBLE else View.GONE)

        // clickListener is read at click time, so replacing it later also affects rows that are
        // already bound.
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
