/*
 * Drives the support list, where each CustomerQuestion is shown either as a collapsible question
 * category or, when its id is null or empty, as a contact-us row. The two delegates are registered
 * for the DATA and FOOTER view types and choose items by opposite tests on id, so each item
 * matches exactly one delegate. QuestionDelegate reads the item's expanded flag when it binds a
 * row and flips that flag in place when the title is tapped. addFooter appends a CustomerQuestion
 * built with no arguments, and ContactUsDelegate renders it when its id is null or empty.
 */
package com.game.fortune.support

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.config.Config
import com.game.fortune.R
import com.game.fortune.utils.ItemViewType
import unnamed.CustomerQuestion
import unnamed.ItemViewDelegate
import unnamed.ViewHolder
import unnamed.SoundEffects
import unnamed.MultiDelegateAdapter
import unnamed.SubQuestionAdapter
import unnamed.throttleClick

class SupportAdapter(data: Collection<CustomerQuestion>?) : MultiDelegateAdapter<CustomerQuestion>(data) {
    init {
        addItemViewDelegate(ItemViewType.DATA, QuestionDelegate())
        // view type of the contact-us footer item
        addItemViewDelegate(ItemViewType.FOOTER, ContactUsDelegate())
    }

    class ContactUsDelegate : ItemViewDelegate<CustomerQuestion> {
        override fun isForViewType(data: CustomerQuestion, position: Int): Boolean {
            // QuestionDelegate uses the exact negation of this test, so no item is claimed by both
            // delegates.
            return data.id.isNullOrEmpty()
        }

        override fun getItemLayoutID() = R.layout.layout_item_support_service

        /**
         * Binding only attaches a throttled handler that opens a new CustomerServiceDialog from
         * the row's context.
         */
        override fun convert(holder: ViewHolder, data: CustomerQuestion?, position: Int) {
            holder.setOnClickListener(R.id.support_service_action) {
                it.throttleClick {
                    if (!Config.instance.isRsEnabled) {
                        SoundEffects.onButtonClick()
                    }
                    CustomerServiceDialog(holder.context).show()
                }
            }
        }
    }

    class QuestionDelegate : ItemViewDelegate<CustomerQuestion> {
        override fun isForViewType(data: CustomerQuestion, position: Int): Boolean {
            return !data.id.isNullOrEmpty()
        }

        override fun getItemLayoutID() = R.layout.layout_item_support_question

        override fun convert(holder: ViewHolder, data: CustomerQuestion, position: Int) {
            val title = holder.getView(R.id.support_question_group) as TextView
            // Binding applies the stored state at once, with no animation, so a recycled row shows
            // the correct state right away. For example, expanded true gives a selected title, an
            // arrow at 180°, and a visible divider and child list.
            title.isSelected = data.expanded
            title.text = data.name

            val arrow = holder.getView(R.id.support_question_arrow) as ImageView
            arrow.rotation = if (data.expanded) 180f else 0f

            val divider = holder.getView<View>(R.id.support_question_divider)
            divider.visibility = if (data.expanded) View.VISIBLE else View.GONE

            val childQuestions = holder.getView(R.id.support_question_children) as RecyclerView
            childQuestions.visibility = if (data.expanded) View.VISIBLE else View.GONE
            // A new SubQuestionAdapter is created on every bind, over this category's sub list.
            childQuestions.adapter = SubQuestionAdapter(data.sub)

            holder.getView<View>(R.id.support_question_title).setOnClickListener {
                if (!Config.instance.isRsEnabled) {
                    SoundEffects.onButtonClick()
                }
                // The flag is changed on the list item itself, so the state survives scrolling and
                // rebinding.
                data.expanded = !data.expanded
                updateExpansion(title, arrow, divider, childQuestions, data.expanded)
            }
        }

        /**
         * Only the arrow animates, rotating over 150 ms to 180° or 0°. Selection, the divider and
         * the child list switch immediately.
         */
        fun updateExpansion(
            title: TextView,
            arrow: ImageView,
            divider: View,
            childQuestions: RecyclerView,
            expanded: Boolean
        ) {
            title.isSelected = expanded
            arrow.animate().rotation(if (expanded) 180f else 0f).setDuration(150L).start()
            divider.visibility = if (expanded) View.VISIBLE else View.GONE
            childQuestions.visibility = if (expanded) View.VISIBLE else View.GONE
        }
    }

    fun addFooter() {
        add(CustomerQuestion())
    }
}
