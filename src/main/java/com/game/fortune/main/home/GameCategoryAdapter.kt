/*
 * Each row shows one category: its icon, its name (hot categories use a fixed string), an optional
 * link that opens ContainerActivity, and a nested game list. The number of shown games lives on
 * the GameCategory model as displayCount, so paging survives row recycling. The nested
 * GameInfoAdapter is created once per nested RecyclerView and only refreshed afterwards.
 * bindDisplayCount keeps the load-more button and the shown/total counter in step with
 * displayCount.
 */
package com.game.fortune.main.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.games.GameInfoAdapter
import com.game.fortune.utils.loadImage
import kotlin.math.min
import unnamed.BaseAdapter
import unnamed.GameActionListener
import unnamed.GameCategory
import unnamed.ViewHolder
import unnamed.throttleClick

class GameCategoryAdapter(categories: Collection<GameCategory>?) : BaseAdapter<GameCategory>(categories) {

    /**
     * Captured by each nested adapter when it is created; changing it later does not reach nested
     * adapters that already exist.
     */
    @JvmField
    var gameActionListener: GameActionListener? = null

    override fun getItemLayoutID(): Int = R.layout.layout_item_home_category

    override fun convert(holder: ViewHolder, data: GameCategory, position: Int) {
        // 记录position
        data.position = position

        // Page size for both the first fill and each load-more step.
        val maxDisplayCount = if (data.isHot()) 9 else 6

        // 显示分类图标
        holder.getView<ImageView>(R.id.category_icon).loadImage(data.imgUrl)
        // 分类名称
        holder.setText(R.id.category_name, if (data.isHot()) {
            context.getString(R.string.game_popular_games)
        } else {
            data.itemTitle
        })

        // 查看分类具体内容
        val categoryAll = holder.getView<View>(R.id.category_all)
        // Only categories that report isCategory expose the view-all link; the click listener is
        // attached either way.
        categoryAll.visibility = if (data.isCategory()) View.VISIBLE else View.GONE
        categoryAll.setOnClickListener {
            it.throttleClick {
                ContainerActivity.startGameCategory(categoryAll.context, data)
            }
        }

        // 分类游戏列表
        val gamesRecyclerView = holder.getView<RecyclerView>(R.id.category_games)
        // Zero means no count has been chosen yet, whether the row is new or recycled. For
        // example, a hot category with 20 games starts at 9.
        if (data.displayCount == 0) {
            // For example, a normal category with 4 games gets min(6, 4) = 4.
            data.displayCount = min(maxDisplayCount, data.getGamesCount())
        }
        // 初始化适配器
        if (gamesRecyclerView.adapter == null) {
            gamesRecyclerView.run {
                // Both settings are applied only on the first bind of this RecyclerView, since
                // later binds skip this branch.
                setHasFixedSize(true)
                // 关闭播放动画
                (itemAnimator as? DefaultItemAnimator)?.setSupportsChangeAnimations(false)
            }

            // Built with the current listener. Later binds only call refresh, so the listener is
            // not updated there.
            GameInfoAdapter(data.getDisplayGames()).run {
                setGameCategory(data)
                setGameActionListener(this@GameCategoryAdapter.gameActionListener)
                gamesRecyclerView.adapter = this
            }
        } else {
            // 刷新列表
            val adapter = gamesRecyclerView.adapter as GameInfoAdapter
            adapter.refresh(data.getDisplayGames())
        }

        bindDisplayCount(data, holder)

        // 加载更多游戏
        holder.setOnClickListener(R.id.category_load_more_content) {
            // For example, a hot category with 20 games goes from 9 to 18 to 20, and
            // bindDisplayCount then hides the button.
            data.displayCount = min(data.displayCount + maxDisplayCount, data.getGamesCount())
            // 刷新列表数据
            val adapter = gamesRecyclerView.adapter as GameInfoAdapter
            adapter.refresh(data.getDisplayGames())
            // 底部显示分类游戏数量
            bindDisplayCount(data, holder)
        }

        // 底部分割线
        holder.setVisibility(R.id.category_divider, if (position < itemCount - 1) {
            // Every row except the last, position itemCount - 1, shows the divider.
            View.VISIBLE
        } else {
            View.GONE
        })
    }

    fun bindDisplayCount(data: GameCategory, holder: ViewHolder) {
        // Once displayCount reaches the total, the button is hidden for good, since displayCount
        // never shrinks here.
        val hasMore = data.displayCount < data.getGamesCount()
        // 分类游戏数量过多，可以加载更多游戏
        holder.setVisibility(R.id.category_load_more_content, if (hasMore) View.VISIBLE else View.GONE)
        // 已显示/总共游戏数量
        holder.setText(R.id.category_display_count, String.format(context.getString(R.string.game_display_count),
                data.displayCount, data.getGamesCount(), data.itemTitle))
    }

    fun setGameActionListener(listener: GameActionListener?) {
        this.gameActionListener = listener
    }
}
