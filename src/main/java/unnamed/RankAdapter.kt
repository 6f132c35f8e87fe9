/*
 * Place numbers are position + 4, so row 0 reads 4 and row 6 reads 10. A missing nickname shows
 * "--", and the bonus passes through formatNumber and then prependCurrency.
 */
package unnamed

import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.fortune.R

/** The weekly ranking from the fourth place on */
class RankAdapter(collection: Collection<RankItem>?) : BaseAdapter<RankItem>(collection) {

    override fun getItemLayoutID() = R.layout.layout_item_invite_rank

    override fun convert(holder: ViewHolder, data: RankItem, position: Int) {
        holder.setText(R.id.invite_rank_place, (position + 4).toString())
        holder.setText(R.id.invite_rank_name, data.nickname ?: "--")
        holder.setText(R.id.invite_rank_award, data.itotalBonus.formatNumber().prependCurrency())
        holder.setText(R.id.invite_rank_rate, data.rate)
    }
}
