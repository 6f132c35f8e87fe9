/*
 * Lists share targets and runs a share when a row is tapped. convert picks the label and icon from
 * shareName, and the click calls shareItem. shareItem sends the text and link to a given package,
 * passes null as the package for Other, or copies them to the clipboard. When that step reports
 * success, it logs a clickshare event and, if isRsEnabled is false, updates the daily share count
 * in preferences. recordShareCount overwrites the today, savedDay and shareCount fields on every
 * call.
 */
package com.game.fortune.main.invite

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.game.common.AppsFlyerHelper
import com.game.common.config.Config
import com.game.common.extension.withUserId
import com.game.common.extension.copyToClipboard
import com.game.common.utils.Utility
import com.game.fortune.R
import unnamed.BaseAdapter
import unnamed.DateUtils
import unnamed.ViewHolder
import unnamed.SoundEffects
import unnamed.ShareItem
import unnamed.ViewClickUtils

class InviteShareAdapter(collection: Collection<ShareItem>?) : BaseAdapter<ShareItem>(collection) {
    public override fun getItemLayoutID(): Int {
        return R.layout.layout_item_invite_share
    }

    override fun convert(holder: ViewHolder, data: ShareItem, position: Int) {
        val nameView = holder.getView(R.id.share_name) as TextView
        val iconView = holder.getView(R.id.share_icon) as ImageView
        // The else branch covers Copy and any name that is not a listed constant.
        when (data.shareName) {
            InviteShareType.Facebook -> {
                nameView.setText(R.string.invite_share_facebook)
                iconView.setImageResource(R.drawable.invite_share_facebook)
            }
            InviteShareType.WhatsApp -> {
                nameView.setText(R.string.invite_share_whatsapp)
                iconView.setImageResource(R.drawable.invite_share_whatsapp)
            }
            InviteShareType.Other -> {
                nameView.setText(R.string.invite_share_other)
                iconView.setImageResource(R.drawable.invite_share_other)
            }
            else -> {
                nameView.setText(R.string.invite_share_copy)
                iconView.setImageResource(R.drawable.invite_share_copy)
            }
        }
        // The click sound plays only when isRsEnabled is false, and it plays before the share is
        // attempted.
        holder.itemView.setOnClickListener {
            ViewClickUtils.throttleClick(it) {
                if (!Config.instance.isRsEnabled) {
                    SoundEffects.onButtonClick()
                }
                shareItem(data)
            }
        }
    }

    fun shareItem(item: ShareItem) {
        // The share text and the link are joined on two lines.
        val content = item.shareText + "\n" + item.urlLink
        // ok takes the Boolean result of the chosen share or copy call. Only true leads to
        // counting and logging.
        val ok = when (item.shareName) {
            InviteShareType.Facebook -> {
                Utility.shareToPackage(context, "com.facebook.katana",
                        context.getString(R.string.invite_share_facebook), content)
            }
            InviteShareType.WhatsApp -> {
                Utility.shareToPackage(context, "com.whatsapp",
                        context.getString(R.string.invite_share_whatsapp), content)
            }
            InviteShareType.Other -> {
                Utility.shareToPackage(context, null,
                        context.getString(R.string.invite_share_other), content)
            }
            else -> {
                copyToClipboard(content, true)
            }
        }
        if (ok) {
            if (!Config.instance.isRsEnabled) {
                recordShareCount()
            }
            // The event records which target was used and the shared link.
            val values = mapOf(Pair("shareName", item.shareName), Pair("shareUrl", item.urlLink))
            AppsFlyerHelper.logEvent("clickshare", values)
        }
    }

    // Counts shares per day, capped at maxShareCount
    fun recordShareCount() {
        // A yyyyMMdd string changes exactly when the day changes, so comparing strings detects a
        // new day.
        today = DateUtils.formatNow("yyyyMMdd")
        // Reads and writes pass both keys through withUserId in the same way, so each read finds
        // the stored values.
        savedDay = Config.instance.preferences.getString("com.fortune.key.invite_day".withUserId, null)
        shareCount = Config.instance.preferences.getInt("com.fortune.key.invite_times".withUserId, 0)
        // A missing saved day (null) or a different day resets the count to 0 before it is
        // incremented.
        if (!TextUtils.equals(savedDay, today)) {
            shareCount = 0
            savedDay = today
        }
        // The count is incremented and then capped. For example, 0 becomes 1, 2 becomes 3, and 3
        // becomes 4 but is capped back to 3.
        shareCount = minOf(++shareCount, maxShareCount)
        val editor = Config.instance.preferences.edit()
        editor.putString("com.fortune.key.invite_day".withUserId, savedDay)
        editor.putInt("com.fortune.key.invite_times".withUserId, shareCount)
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        editor.apply()
    }

    /**
     * These fields hold only the values from the most recent recordShareCount call.
     */
    var today: String? = null
    var savedDay: String? = null
    var shareCount: Int = 0
    private val maxShareCount = 3

}
