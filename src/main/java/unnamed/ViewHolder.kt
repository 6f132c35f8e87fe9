/*
 * Gives BaseAdapter rows typed view lookups by id and one-line setters for text, visibility,
 * selection and click listeners. Each setter looks the view up again on every call.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/** A row of a [BaseAdapter], with lookups of its views by id */
open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val context: Context
        get() = itemView.context

    /**
     * T is inferred at the call site, and findViewById does not check it against the real view
     * class.
     */
    fun <T : View> getView(@IdRes id: Int): T = itemView.findViewById(id)

    fun setText(@IdRes id: Int, text: CharSequence?) {
        getView<android.widget.TextView>(id).text = text
    }

    fun setVisibility(@IdRes id: Int, visibility: Int) {
        getView<View>(id).visibility = visibility
    }

    fun setSelected(@IdRes id: Int, selected: Boolean) {
        getView<View>(id).isSelected = selected
    }

    fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener?) {
        getView<View>(id).setOnClickListener(listener)
    }
}
