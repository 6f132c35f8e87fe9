/*
 * Lists transaction types and keeps track of one selected type. A row click flips that item's
 * selected flag and passes it to selectItem. selectItem clears the previous selection, marks the
 * new one and redraws both rows using the positions saved during binding. It then reports the
 * result to the listener. Picking the current type again switches the selection to a lazily built
 * "all" entry with type 0.
 */
package com.game.fortune.transaction

import com.game.fortune.R
import unnamed.BaseAdapter
import unnamed.ItemSelectListener
import unnamed.TransactionType
import unnamed.ViewHolder

class TransactionTypeAdapter(collection: Collection<TransactionType>?) :
    BaseAdapter<TransactionType>(collection) {

    private val cashDetailAll by lazy {
        TransactionType(
            0,
            context.getString(R.string.transactions_type_all)
        )
    }

    override fun getItemLayoutID() = R.layout.layout_item_transaction_type

    override fun convert(holder: ViewHolder, data: TransactionType, position: Int) {
        // Saves the bound position so that selectItem can redraw this row later. A position of -1
        // is treated as not bound, and no redraw is requested for it.
        data.position = position
        holder.setText(R.id.transaction_type, data.name)

        holder.itemView.apply {
            isSelected = data.selected
            setOnClickListener {
                data.selected = !data.selected
                this@TransactionTypeAdapter.selectItem(data)
            }
        }
    }

    var selectedItem: TransactionType? = null

    fun selectItem(data: TransactionType?) {
        // Nothing changes and the listener is not called when there is no selection and nothing
        // new to select.
        if (selectedItem == null && data == null) return

        // Picking the already selected type again falls back to the "all" entry.
        if (selectedItem?.type == data?.type) {
            selectedItem!!.selected = false
            if (selectedItem!!.position != -1) notifyItemChanged(selectedItem!!.position)
            selectedItem = cashDetailAll
        } else {
            selectedItem?.let {
                it.selected = false
                if (it.position != -1) notifyItemChanged(it.position)
            }

            selectedItem = data

            data?.let {
                it.selected = true
                if (it.position != -1) notifyItemChanged(it.position)
            }
        }

        listener?.onSelect(selectedItem)
    }

    var listener: ItemSelectListener? = null
}
