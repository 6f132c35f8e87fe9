/*
 * Supplies a RecyclerView adapter where a subclass gives one row layout and a bind step. The
 * adapter owns the item list, inflates each row and binds each position through convert, after
 * setting the row's enabled state. refresh replaces the whole list and redraws every row.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter of one row layout: [convert] binds each item of [datas] to its row.
 */
abstract class BaseAdapter<T>(collection: Collection<T>?) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * A copy of the given collection, so later changes to the caller's collection do not reach the
     * list; a null collection starts it empty.
     */
    val datas: MutableList<T> = collection?.toMutableList() ?: mutableListOf()

    /** The context of the list this adapter is attached to */
    lateinit var context: Context

    protected abstract fun getItemLayoutID(): Int

    protected abstract fun convert(holder: ViewHolder, data: T, position: Int)

    /** A row that is not enabled takes no clicks */
    open fun isEnabled(position: Int): Boolean = true

    @SuppressLint("NotifyDataSetChanged")
    open fun refresh(list: List<T>?) {
        datas.clear()
        list?.let { datas.addAll(it) }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = datas[position]

    override fun getItemCount(): Int = datas.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(LayoutInflater.from(context).inflate(getItemLayoutID(), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is set on every bind because rows are recycled: a disabled row reused for an
        // enabled item would otherwise stay disabled.
        holder.itemView.isEnabled = isEnabled(position)
        convert(holder, datas[position], position)
    }
}
