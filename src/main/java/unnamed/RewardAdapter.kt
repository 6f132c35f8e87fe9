/*
 * Binds one day's invite rewards into a list row: the date as sent, and both bonuses formatted and
 * prefixed with the currency.
 */
package unnamed

import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.fortune.R

/** The invite rewards day by day */
class RewardAdapter(collection: Collection<RewardItem>?) : BaseAdapter<RewardItem>(collection) {

    override fun getItemLayoutID() = R.layout.layout_item_invite_reward

    override fun convert(holder: ViewHolder, data: RewardItem, position: Int) {
        // A null cdate leaves the date text empty.
        holder.setText(R.id.invite_reward_date, data.cdate)
        // Bonuses default to 0.0 in RewardItem, so a missing one still shows as a formatted zero
        // with the currency.
        holder.setText(R.id.invite_reward_invite_bonus, data.iinviteBonus.formatNumber().prependCurrency())
        holder.setText(R.id.invite_reward_deposit_bonus, data.idepositBonus.formatNumber().prependCurrency())
    }
}
