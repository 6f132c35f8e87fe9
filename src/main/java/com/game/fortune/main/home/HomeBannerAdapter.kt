/*
 * Shows hall items as a banner of images and turns a tap on one into navigation. onCreateHolder
 * inflates the item view, and onBindView loads its image and attaches a throttled click handler.
 * That handler calls openBannerItem, which picks a destination from the item's opentType.
 * Exceptions thrown while navigating are caught and printed, so a bad item does not crash the tap.
 */
package com.game.fortune.main.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.config.Config
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.utils.loadImage
import com.game.fortune.web.WebActivity
import com.youth.banner.adapter.BannerAdapter
import unnamed.GameActionListener
import unnamed.GameHallData.HallItem
import unnamed.GameInfo
import unnamed.SoundEffects
import unnamed.throttleClick

class HomeBannerAdapter(list: List<HallItem>?) :
    BannerAdapter<HallItem, HomeBannerAdapter.BannerViewHolder>(list) {
    /**
     * Dispatches on opentType. 0 opens an in-app web page, 1 and 2 start an activity by action
     * name, 5 and 6 pass detailPath to Utility.openUrl, and 15 reports a game click. Any other
     * value does nothing beyond the optional sound.
     */
    fun openBannerItem(context: Context, item: HallItem) {
        // When isRsEnabled is false, the click sound plays before any navigation.
        if (!Config.getInstance().isRsEnabled) {
            SoundEffects.onButtonClick()
        }


        when (item.opentType) {
            0 -> WebActivity.startWithTitleAndUrl(context, item.itemTitle, item.detailPath)
            1, 2 -> {

                // The action is the package name plus detailPath, so package p with detailPath X
                // gives action p.X. setPackage keeps resolution inside this app.
                val intent = Intent(context.packageName + "." + item.detailPath)
                intent.setPackage(context.packageName)
                // A non-Activity context has no task to join, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start the activity.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }

            5, 6 -> {
                Utility.openUrl(item.detailPath)
            }

            // Skipped when no listener is set or gameId is null or empty. The listener receives a
            // null view.
            15 -> if (itemClickListener != null && !item.gameId.isNullOrEmpty()) {
                val info = GameInfo(item.gameId, item.itemTitle)
                itemClickListener?.onGameClick(null, info)
            }
        }
    }

    var itemClickListener: GameActionListener? = null

    override fun onBindView(
        holder: BannerViewHolder,
        data: HallItem,
        position: Int,
        extra: Int
    ) {
        val context = holder.itemView.context
        holder.imageView.loadImage(data.imgUrl)
        holder.itemView.setOnClickListener { view: View ->
            view.throttleClick {
                try {
                    openBannerItem(context, data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateHolder(
        parent: ViewGroup,
        viewType: Int
    ): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_home_banner, parent, false)
        return BannerViewHolder(view)
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            // The cast throws ClassCastException if the banner layout's root view is not an
            // ImageView.
            this.imageView = itemView as ImageView
        }
    }
}
