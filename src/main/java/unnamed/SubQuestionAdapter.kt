/*
 * Binds help questions into rows and toggles each answer on tap. The open state lives on the
 * CustomerQuestion itself, so a recycled row shows it correctly again.
 */
package unnamed

import android.view.View
import com.game.fortune.R

/** The questions of one help group; tapping a question shows or hides its answer */
class SubQuestionAdapter(list: Collection<CustomerQuestion>?) : BaseAdapter<CustomerQuestion>(list) {

    override fun getItemLayoutID(): Int = R.layout.layout_item_support_sub_question

    override fun convert(holder: ViewHolder, data: CustomerQuestion, position: Int) {
        holder.setText(R.id.support_sub_question_name, data.name)
        holder.setText(R.id.support_sub_question_content, data.content)
        // Set on every bind because rows are reused; without it a row would keep the previous
        // question's open or closed answer.
        holder.setVisibility(R.id.support_sub_question_content, if (data.expanded) View.VISIBLE else View.GONE)
        holder.itemView.setOnClickListener {
            data.expanded = !data.expanded
            holder.setVisibility(R.id.support_sub_question_content, if (data.expanded) View.VISIBLE else View.GONE)
        }
    }
}
