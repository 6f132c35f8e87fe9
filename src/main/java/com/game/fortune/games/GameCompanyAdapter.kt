/*
 * Binds company entries to rows with a logo and a name, and keeps a single selection. A tap or
 * selectPosition goes through selectCompany, which clears the previously selected item's flag and
 * marks the new one. It then refreshes both rows through their stored positions and notifies
 * selectionListener.
 */
package com.game.fortune.games

import android.view.View
import android.widget.ImageView
import com.game.fortune.R
import com.game.fortune.utils.loadImage
import unnamed.BaseAdapter
import unnamed.GameInfo
import unnamed.GameSelectListener
import unnamed.ViewHolder
import unnamed.throttleClick

class GameCompanyAdapter(collection: MutableCollection<GameInfo>?) :
    BaseAdapter<GameInfo>(collection) {

    var selectionListener: GameSelectListener? = null

    override fun getItemLayoutID(): Int {
        return R.layout.layout_item_game_company
    }

    override fun convert(holder: ViewHolder, data: GameInfo, position: Int) {
        // The bound position is stored on the item because selectCompany uses it with
        // notifyItemChanged.
        data.position = position
        holder.getView<ImageView>(R.id.game_company_icon)
            .loadImage(data.logoUrl)
        holder.setText(R.id.game_company_name, data.itemTitle)
        val itemView: View = holder.itemView
        itemView.isSelected = data.selected
        itemView.setOnClickListener {
            it.throttleClick {
                // Tapping an already selected row does nothing.
                if (!data.selected) {
                    data.selected = true
                    selectCompany(data)
                }
            }
        }
    }

    fun selectPosition(pos: Int) {
        selectCompany(getItem(pos))
    }

    private var selected: GameInfo? = null

    private fun selectCompany(company: GameInfo?) {
        // The comparison is by id, so choosing the current company again gives no refresh and no
        // callback.
        if (selected != null && selected?.id == company?.id) return

        if (selected != null) {
            // unselect former item.
            selected?.selected = false
            notifyItemChanged(selected!!.position)
        }
        selected = company
        // With a null company the old selection is cleared, but the listener is not called.
        if (company != null) {
            // notify new selected item
            company.selected = true
            notifyItemChanged(company.position)
            selectionListener?.onCompanySelected(company)
        }
    }
}
