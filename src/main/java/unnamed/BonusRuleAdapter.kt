/*
 * Shows each rule pair in one row: the first text in the level cell and the second in the share
 * cell, as given, with no formatting.
 */
package unnamed

import com.game.fortune.R

/** The rule table of the weekly ranking: a place (or range) and its share of the prize pool */
class BonusRuleAdapter(collection: Collection<Pair<String, String>>?) : BaseAdapter<Pair<String, String>>(collection) {

    override fun getItemLayoutID() = R.layout.layout_item_invite_bonus_rule

    override fun convert(holder: ViewHolder, data: Pair<String, String>, position: Int) {
        holder.setText(R.id.invite_rule_level, data.first)
        holder.setText(R.id.invite_rule_share, data.second)
    }
}
