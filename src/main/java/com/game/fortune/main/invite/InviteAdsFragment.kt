/*
 * Shows an invite screen whose list offers three share items. Each item carries the same tips text
 * and the same store link, which has the user's id in its referrer.
 */
package com.game.fortune.main.invite

import androidx.recyclerview.widget.RecyclerView
import com.game.common.config.Config
import com.game.common.extension.encodeUrl
import com.game.common.mvi.EmptyViewModel
import com.game.fortune.R
import unnamed.ShareItem
import unnamed.ToolbarFragment

class InviteAdsFragment :
    ToolbarFragment<EmptyViewModel>() {
    override fun getContentLayoutId(): Int = R.layout.fragment_invite_ads

    /**
     * Built on first use, so shareItems is read only once and the list stays fixed for this
     * fragment instance.
     */
    private val shareAdapter by lazy {
        InviteShareAdapter(shareItems)
    }

    override fun loadData() {
        findView<RecyclerView>(R.id.invite_share_list).adapter = shareAdapter
    }

    override fun getToolbarTitle(): CharSequence = getString(R.string.invite_title)

    /**
     * Rebuilt on every read, and needs an attached context because context!! throws otherwise.
     */
    private val shareItems: List<ShareItem>
        get() {
            val title = context!!.getString(R.string.game_invite_tips)
            val packName = context!!.packageName

            val ref =
                "utm_source=google&utm_medium=invite&utm_content=%s&anid=invite".format(Config.instance.userId)
            // The whole referrer is URL-encoded so that its own & and = stay inside the single
            // referrer parameter of the outer link.
            val refEscape = ref.encodeUrl()
            val url = "https://play.google.com/store/apps/details?id=$packName&referrer=$refEscape"

            return listOf(
                ShareItem("facebook", title, url),
                ShareItem("whatsapp", title, url),
                ShareItem(null, title, url)
            )
        }

    companion object {
        fun newInstance() = InviteAdsFragment()
    }
}
