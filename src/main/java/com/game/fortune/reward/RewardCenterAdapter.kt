/*
 * Binds reward tasks to list rows: logo, name, description, and an action label picked from
 * istate, with throttled action taps passed to clickListener.
 */
package com.game.fortune.reward

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import com.game.fortune.R
import com.game.fortune.utils.loadImage
import unnamed.BaseAdapter
import unnamed.RewardTask
import unnamed.ViewClickUtils
import unnamed.ViewHolder

class RewardCenterAdapter(collection: Collection<RewardTask>?) : BaseAdapter<RewardTask>(collection) {

    var clickListener: Consumer<RewardTask>? = null

    override fun getItemLayoutID(): Int {
        return R.layout.layout_item_reward_center
    }

    private fun onItemClick(data: RewardTask, view: View) {
        // The listener is read when the throttled tap fires, so one set after binding still works;
        // while it is null, taps do nothing.
        ViewClickUtils.throttleClick(view) {
            clickListener?.accept(data)
        }
    }

    override fun convert(holder: ViewHolder, data: RewardTask, position: Int) {
        val ivIcon = holder.getView<ImageView>(R.id.reward_center_icon)
        ivIcon.loadImage(data.clogourl)
        holder.setText(R.id.reward_center_name, data.cname)
        holder.setText(R.id.reward_center_desc, data.cdesc)
        val action = holder.getView<TextView>(R.id.reward_center_action)
        action.isSelected = data.isReceived()
        // istate 1 gives the receive label, 2 the received label, and any other value such as 0
        // the join label.
        action.text = when (data.istate) {
            1 -> action.context.getString(R.string.reward_action_receive)
            2 -> action.context.getString(R.string.reward_action_received)
            else -> action.context.getString(R.string.reward_action_join)
        }
        // Rebinding replaces the listener, so a recycled row reports the task it currently shows.
        action.setOnClickListener {
            onItemClick(data, it)
        }
    }

}
