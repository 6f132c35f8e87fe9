/*
 * Rows live in datas, and the mutators keep the view in step with precise notifications; clear and
 * refresh redraw everything. getItemViewType picks the delegate, onCreateViewHolder inflates its
 * layout, and onBindViewHolder binds through the same delegate. Delegates must be registered
 * before the first layout.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows are drawn by the delegate registered for their view type: each item
 * takes the first delegate, in order of registration, that is for it.
 */
open class MultiDelegateAdapter<T>(collection: Collection<T>?) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * toMutableList copies the collection, so later changes to the passed collection do not show
     * here.
     */
    val datas: MutableList<T> = collection?.toMutableList() ?: mutableListOf()

    /**
     * Insertion order is the search order of getItemViewType. Registering a view type again
     * replaces its delegate but keeps its place.
     */
    private val delegates = LinkedHashMap<Int, ItemViewDelegate<T>>()

    fun addItemViewDelegate(viewType: Int, delegate: ItemViewDelegate<T>) {
        delegates[viewType] = delegate
    }

    fun getItem(position: Int): T = datas[position]

    fun isEmpty(): Boolean = datas.isEmpty()

    fun add(item: T) {
        datas.add(item)
        // The new item is announced at its index; after adding to 2 items, position 2 is inserted.
        notifyItemInserted(datas.size - 1)
    }

    fun remove(item: T) {
        // Only the first equal item is removed, and an item that is absent changes nothing.
        val position = datas.indexOf(item)
        if (position >= 0) {
            datas.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun addAll(items: Collection<T>?) {
        // Null or empty input returns without any notification.
        if (items.isNullOrEmpty()) return
        val start = datas.size
        datas.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        datas.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun refresh(newList: List<T>?) {
        datas.clear()
        newList?.let { datas.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = datas.size

    /**
     * Scans the delegates on every call and throws when none claims the item.
     */
    override fun getItemViewType(position: Int): Int =
        delegates.entries.firstOrNull { it.value.isForViewType(datas[position], position) }?.key
            ?: throw IllegalStateException("No delegate for the item at $position")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // getValue throws for an unregistered type, but types here come from getItemViewType,
        // which returns only registered keys.
        val layoutId = delegates.getValue(viewType).getItemLayoutID()
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        delegates.getValue(holder.itemViewType).convert(holder, datas[position], position)
    }
}
