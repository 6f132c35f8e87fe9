/*
 * Shows a list of invite users in which each row is either a friend row or a loading footer. Each
 * row's type depends only on whether iinviteUserId is null or empty. The two delegates registered
 * in init test opposite conditions, so every item matches exactly one of them. The footer is one
 * shared InviteUser that addFooter and removeFooter insert and take out, and footerAdded tracks
 * whether it is in the list.
 */
package com.game.fortune.main.invite

import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.fortune.R
import com.game.fortune.utils.ItemViewType
import unnamed.InviteUser
import unnamed.ViewHolder
import unnamed.ItemViewDelegate
import unnamed.MultiDelegateAdapter

class InviteFriendsAdapter(collection: Collection<InviteUser>?) : MultiDelegateAdapter<InviteUser>(collection) {

    init {
        addItemViewDelegate(ItemViewType.DATA, FriendItemDelegate())
        addItemViewDelegate(ItemViewType.FOOTER, LoadingItemDelegate())
    }

    var footerAdded = false

    fun addFooter() {
        add(footerItem)
        footerAdded = true
    }

    fun removeFooter() {
        // The flag makes removeFooter do nothing unless addFooter ran since the last removal.
        if (footerAdded) {
            remove(footerItem)
            footerAdded = false
        }
    }

    // An item without a user id is rendered as the loading row
    val footerItem by lazy {
        // Lazy creation means the footer is always the same instance, so remove(footerItem) finds
        // the exact object that add put into the list.
        InviteUser()
    }

    inner class FriendItemDelegate : ItemViewDelegate<InviteUser> {
        override fun isForViewType(data: InviteUser, position: Int): Boolean {
            return !data.iinviteUserId.isNullOrEmpty()
        }

        public override fun getItemLayoutID(): Int {
            return R.layout.layout_item_invite_friends
        }

        override fun convert(holder: ViewHolder, data: InviteUser, position: Int) {
            holder.setText(R.id.invite_user_id, data.iinviteUserId)
            holder.setText(R.id.invite_user_name, data.iinviteUserName)
            // Each amount is formatted first and the currency prefix is added afterwards, and
            // total bonus is handled the same way.
            holder.setText(R.id.invite_today_bonus, formatNumber(data.itodayBonus).prependCurrency())
            holder.setText(R.id.invite_total_bonus, formatNumber(data.itotalBonus).prependCurrency())
        }
    }

    inner class LoadingItemDelegate : ItemViewDelegate<InviteUser> {
        override fun isForViewType(data: InviteUser, position: Int): Boolean {
            return data.iinviteUserId.isNullOrEmpty()
        }

        override fun getItemLayoutID(): Int {
            return R.layout.layout_item_invite_loading
        }

        override fun convert(holder: ViewHolder, data: InviteUser?, position: Int) {}
    }
}
