/*
 * Binds MessageInfo items to mailbox rows showing the title, the content and the formatted
 * creation time. Read state appears as the selected state of the row and of each child of the info
 * card. Tapping a row shows or hides the content. The first tap on an unread message marks it
 * read.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.forEach
import com.game.common.utils.Utility
import com.game.fortune.R

class MailboxAdapter(collection: Collection<MessageInfo>?) :
    BaseAdapter<MessageInfo>(collection) {

    @JvmField
    var clickListener: MailboxClickListener? = null

    override fun convert(holder: ViewHolder, data: MessageInfo, position: Int) {
        // The item's position is stored on the data object and overwritten each time it is bound
        // again.
        data.position = position
        holder.setText(R.id.mailbox_title, data.ctitle)
        holder.setText(R.id.mailbox_content, data.ccontent)
        holder.setText(R.id.mailbox_time, Utility.formatDate(data.ccreatedTime))
        // forEach visits only the card's direct children, not nested descendants.
        holder.getView<ViewGroup>(R.id.mailbox_info_card).forEach { child ->
            child.isSelected = data.hasRead()
        }
        holder.setVisibility(R.id.mailbox_content, if (data.expanded) View.VISIBLE else View.GONE)
        holder.itemView.apply {
            isSelected = data.hasRead()
            setOnClickListener {
                data.expanded = !data.expanded
                holder.setVisibility(
                    R.id.mailbox_content,
                    if (data.expanded) View.VISIBLE else View.GONE
                )
                // Marking as read happens only once, so later taps only toggle the content. If
                // that first tap collapses a message that was already expanded, iread is still set
                // to 1, but the listener is not called.
                if (!data.hasRead()) {
                    data.iread = 1
                    holder.getView<ViewGroup>(R.id.mailbox_info_card).forEach { child ->
                        child.isSelected = true
                    }
                    if (data.expanded) clickListener?.onItemClick(data)
                }
            }
        }
    }

    override fun getItemLayoutID(): Int = R.layout.layout_item_mailbox

    fun setClickListener(clickListener: MailboxClickListener?) {
        this.clickListener = clickListener
    }
}
