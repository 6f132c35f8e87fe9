/*
 * Binds each WheelRecord row to the user's nickname and the formatted amount they claimed.
 */
package unnamed

import com.game.common.extension.formatBigDecimal
import com.game.common.extension.orDefault
import com.game.common.extension.prependCurrency
import com.game.fortune.R

class WheelRecordAdapter(collection: Collection<WheelRecord>?) :
    BaseAdapter<WheelRecord>(collection) {

    override fun getItemLayoutID() = R.layout.layout_item_wheel_receive_record

    override fun convert(holder: ViewHolder, data: WheelRecord, position: Int) {
        holder.setText(R.id.wheel_user, data.cnickname)
        // The claimed amount goes through orDefault("0") first, then formatBigDecimal, then
        // prependCurrency. This order means the currency prefix is added to the already formatted
        // number.
        holder.setText(
            R.id.wheel_bonus,
            data.claimAlreadyMoney.orDefault("0").formatBigDecimal().prependCurrency()
        )
    }
}
