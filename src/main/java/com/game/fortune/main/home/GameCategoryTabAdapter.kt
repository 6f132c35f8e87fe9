/*
 * A tab strip of categories with a single selection kept in selectedItem. Tapping an unselected
 * tab calls selectItem with fromUser true. selectItem clears the old tab, marks the new one, and
 * redraws both rows by the position stored on each model during binding. It then tells
 * tabSelectListener, while code-driven calls report fromUser as false.
 */
package com.game.fortune.main.home

import android.widget.ImageView
import com.game.fortune.R
import com.game.fortune.utils.loadImage
import unnamed.CategoryTabListener
import unnamed.GameCategory
import unnamed.ViewHolder
import unnamed.BaseAdapter
import unnamed.throttleClick

class GameCategoryTabAdapter(categories: Collection<GameCategory>?) : BaseAdapter<GameCategory>(categories) {

    @JvmField
    var tabSelectListener: CategoryTabListener? = null
    @JvmField
    var selectedItem: GameCategory? = null

    override fun convert(holder: ViewHolder, data: GameCategory, position: Int) {
        // 记录position
        data.position = position
        // 分类名称
        holder.setText(R.id.category_name, data.itemTitle)
        // 显示分类图标
        holder.getView<ImageView>(R.id.category_icon).loadImage(data.imgUrl)
        // 点选状态
        holder.itemView.isSelected = data.selected
        holder.itemView.setOnClickListener {
            it.throttleClick {
                // 切换tab
                if (!data.selected) {
                    // The flag is set here before selectItem, which then sets it again for the
                    // same model.
                    data.selected = true
                    selectItem(data, true)
                }
            }
        }
    }

    override fun getItemLayoutID(): Int = R.layout.layout_item_home_category_tab

    fun selectItem(category: GameCategory?, fromUser: Boolean = false) {
        // Compared by id, so reselecting the same id, or null when nothing is selected, returns
        // without any callback.
        if (selectedItem?.id == category?.id) {
            return
        }

        // 取消上一次选中
        selectedItem?.also {
            it.selected = false
            notifyItemChanged(it.position)
        }
        // A null category clears the selection without notifying the listener.
        selectedItem = category

        // 切换选中项
        category?.also {
            it.selected = true
            // 刷新选中的item
            notifyItemChanged(it.position)
            // 回调分类选中事件
            tabSelectListener?.onCategorySelected(it, fromUser)
        }
    }

    fun setTabSelectListener(listener: CategoryTabListener?) {
        this.tabSelectListener = listener
    }
}
