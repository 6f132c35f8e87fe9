/*
 * Shows each pair as an avatar image loaded from its second value and keeps one selected position
 * whose frame is visible. A click moves the selection, rebinds the old and new rows, and then
 * hands the clicked pair to the optional consumer.
 */
package com.game.fortune.profile

import android.view.View
import android.widget.ImageView
import androidx.core.util.Consumer
import com.game.fortune.R
import com.game.fortune.utils.loadImage
import kotlin.Pair
import unnamed.BaseAdapter
import unnamed.ViewHolder
import unnamed.throttleClick

class AvatarAdapter(
    list: Collection<Pair<String, String>>?,
    val consumer: Consumer<Pair<String, String>>?
) : BaseAdapter<Pair<String, String>>(list) {

    /**
     * A value of -1 means nothing is selected. convert compares each bound position with it to
     * show or hide the frame.
     */
    var selectedPosition = -1

    override fun getItemLayoutID(): Int {
        return R.layout.layout_item_choose_avatar
    }

    override fun convert(holder: ViewHolder, data: Pair<String, String>, position: Int) {
        val icon = holder.getView<ImageView>(R.id.avatar_icon)
        icon.loadImage(data.second)
        holder.setVisibility(R.id.avatar_frame, if (selectedPosition == position) View.VISIBLE else View.GONE)
        holder.itemView.setOnClickListener {
            handleClick(position, data, it)
        }
    }

    private fun handleClick(position: Int, data: Pair<String, String>, view: View) {
        view.throttleClick {
            // The old value is kept so that its row can be rebound after the change. For example,
            // moving from 2 to 5 refreshes rows 2 and 5, while clicking 5 again refreshes only row
            // 5.
            val previousPosition = selectedPosition
            selectedPosition = position
            // Clear the frame on the previously selected item
            if (previousPosition >= 0 && previousPosition != position) {
                notifyItemChanged(previousPosition)
            }
            notifyItemChanged(position)

            consumer?.accept(data)
        }
    }
}
