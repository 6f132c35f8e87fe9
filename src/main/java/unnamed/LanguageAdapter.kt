/*
 * Binds Language entries into rows with single-choice selection. Clicking an unselected row calls
 * selectLanguage, which clears the old language's flag, marks the new one, redraws both rows and
 * then tells the optional listener.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.core.util.Consumer
import com.game.common.R
import com.game.common.extension.dpToPx
import com.game.common.language.Language

class LanguageAdapter(
    data: Collection<Language>?,
    private val selectionListener: Consumer<Language>?
) :
    BaseAdapter<Language>(data) {
    var selectedLanguage: Language? = null
    private var itemHeight: Int = -1

    public override fun convert(holder: ViewHolder, data: Language, position: Int) {
        holder.itemView.layoutParams.let {
            // Height is itemHeight but never below 23 dp, so the default of -1 gives 23 dp.
            it.height = maxOf(itemHeight, context.dpToPx(23f))
            holder.itemView.layoutParams = it
        }
        (holder.getView(R.id.language_name) as TextView)
            .let { textView ->
                with(textView) {
                    text = data.displayName
                    isSelected = data.selected
                    setOnClickListener { view -> onItemClick(data, this@LanguageAdapter, view) }
                }
            }
    }

    fun selectLanguage(language: Language?) {
        if (selectedLanguage == null && language == null) {
            return
        }

        // Languages are compared by name, so reselecting the current one neither redraws rows nor
        // reaches the listener.
        if (selectedLanguage?.name != language?.name) {
            if (selectedLanguage != null) {
                selectedLanguage!!.selected = false
                // The ordinal is passed as the adapter position, so rows must be listed in ordinal
                // order for the right row to redraw.
                notifyItemChanged(selectedLanguage!!.ordinal)
            }

            selectedLanguage = language

            if (language != null) {
                language.selected = true
                notifyItemChanged(language.ordinal)
            }

            if (selectionListener != null) {
                selectionListener.accept(language)
            }
        }
    }

    public override fun getItemLayoutID(): Int {
        return R.layout.layout_item_language
    }


    fun setItemHeight(height: Int) {
        itemHeight = height
    }

    companion object {
        private fun onItemClick(data: Language, adapter: LanguageAdapter, view: View) {
            if (!data.selected) {
                adapter.selectLanguage(data)
            }
        }
    }
}
