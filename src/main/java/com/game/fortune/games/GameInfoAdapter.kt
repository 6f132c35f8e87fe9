/*
 * Lists games in a RecyclerView with at most one trailing state row, whose type is kept in
 * stateType and counted after the games by getItemCount. Callers drive the list through state
 * calls. showLoading and showEmpty wipe the games and show a whole-list state. refresh replaces
 * the list. addAll appends a page and drops the state row. showLoadMore and stopLoadMore add or
 * remove the footer. setStateRow reports single-row changes, so only the whole-list calls use
 * notifyDataSetChanged. Taps go to the listeners set here, together with the category the adapter
 * was given.
 */
package com.game.fortune.games

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.utils.ItemViewType
import com.game.fortune.utils.loadImage
import unnamed.GameActionListener
import unnamed.GameCategory
import unnamed.GameInfo
import unnamed.OnGameFavoriteListener
import unnamed.ViewHolder
import unnamed.throttleClick

/**
 * The games of a list (a home category, the favourites, the category page): one cell a game, then
 * at most one state row, the loading or empty row while no game is listed, or the load-more row.
 */
class GameInfoAdapter(games: Collection<GameInfo>? = null) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Changes made to this list directly are not reported to the RecyclerView; the methods here
     * pair each change with a notify call.
     */
    val datas: MutableList<GameInfo> = games?.toMutableList() ?: mutableListOf()

    /** The row after the games: ItemViewType.LOADING, EMPTY or FOOTER, or null for none */
    private var stateType: Int? = null

    private var gameCategory: GameCategory? = null
    private var clickListener: GameActionListener? = null
    private var favoriteListener: OnGameFavoriteListener? = null

    /** True once a page of games (or the empty state) has been shown */
    var isDataLoaded: Boolean = datas.isNotEmpty()
        private set

    val isEmpty: Boolean
        get() = datas.isEmpty()

    fun setGameCategory(category: GameCategory?) {
        gameCategory = category
    }

    /** One listener for taps on a game and on its favourite mark */
    fun setGameActionListener(listener: GameActionListener?) {
        // Both fields hold the same object, so it must handle both kinds of tap. A later
        // setOnGameClickListener or setOnGameFavoriteListener call replaces only one of them.
        clickListener = listener
        favoriteListener = listener
    }

    fun setOnGameClickListener(listener: GameActionListener?) {
        clickListener = listener
    }

    fun setOnGameFavoriteListener(listener: OnGameFavoriteListener?) {
        favoriteListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh(list: List<GameInfo>?) {
        // The state row goes as well, so refresh always leaves just the games. A null list leaves
        // an empty adapter with no empty row.
        datas.clear()
        list?.let { datas.addAll(it) }
        stateType = null
        isDataLoaded = true
        notifyDataSetChanged()
    }

    fun addAll(list: List<GameInfo>?) {
        // The footer or loading row is removed before the insert, so the new games start where it
        // stood. For example, with 10 games plus a footer, row 10 is removed and rows 10 to 19 are
        // inserted for a page of 10. A null or empty page still marks the data as loaded.
        clearItems()
        isDataLoaded = true
        if (list.isNullOrEmpty()) return
        val start = datas.size
        datas.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun remove(gameInfo: GameInfo) {
        // indexOf matches by equals, so the first equal game is the one removed.
        val index = datas.indexOf(gameInfo)
        if (index >= 0) {
            datas.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /** Drops the games and the state row */
    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        datas.clear()
        stateType = null
        // Unlike the other calls, clear marks the data as not loaded, so a reset list can be told
        // apart from one that loaded empty.
        isDataLoaded = false
        notifyDataSetChanged()
    }

    /** Drops the state row, keeping the games */
    fun clearItems() = setStateRow(null)

    @SuppressLint("NotifyDataSetChanged")
    fun showLoading() {
        // isDataLoaded is left as it was, so while loading the flag still reflects the last
        // result.
        datas.clear()
        stateType = ItemViewType.LOADING
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showEmpty() {
        datas.clear()
        stateType = ItemViewType.EMPTY
        isDataLoaded = true
        notifyDataSetChanged()
    }

    fun showLoadMore() = setStateRow(ItemViewType.FOOTER)

    fun startLoadMore() = showLoadMore()

    fun stopLoadMore() = clearItems()

    fun hasLoadMore(): Boolean = stateType == ItemViewType.FOOTER

    private fun setStateRow(type: Int?) {
        val old = stateType
        if (old == type) return
        stateType = type
        // With 5 games: going from null to FOOTER inserts row 5, going from FOOTER to null removes
        // row 5, and going from LOADING to FOOTER changes row 5 in place. Setting the same type
        // twice returns early and notifies nothing.
        when {
            old == null -> notifyItemInserted(datas.size)
            type == null -> notifyItemRemoved(datas.size)
            else -> notifyItemChanged(datas.size)
        }
    }

    override fun getItemCount(): Int = datas.size + if (stateType != null) 1 else 0

    /**
     * A position past the games is reached only when stateType is set, because getItemCount counts
     * that row only then.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < datas.size) ItemViewType.DATA else stateType!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // LOADING and FOOTER both fall to else and share the loading layout.
        val layoutId = when (viewType) {
            ItemViewType.DATA -> R.layout.layout_item_game_info
            ItemViewType.EMPTY -> R.layout.layout_item_game_empty
            else -> R.layout.layout_item_cash_records_loading
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // State rows have no data to bind, so their layouts show as inflated.
        if (position >= datas.size) return
        val data = datas[position]
        // Kept on the item so that a favourite change redraws its own cell
        data.position = position
        // The favourite state is read again from GameHelper on every bind, so a rebound cell
        // reflects changes made elsewhere.
        data.favorite = GameHelper.isGameFavorite(data.id ?: "")
        holder.getView<ImageView>(R.id.game_info_image).loadImage(data.imgUrl)
        holder.setText(R.id.game_info_name, data.itemTitle)
        val favorite = holder.getView<View>(R.id.game_info_favorite)
        favorite.isSelected = data.favorite
        // Only games can be favourites; a category item has no mark
        favorite.visibility = if (data.isGame()) View.VISIBLE else View.GONE
        // The listeners are read when the tap happens, not at bind time, so a listener set later
        // also receives taps on cells already shown. The favourite callback receives this adapter
        // along with the game.
        favorite.setOnClickListener { v ->
            v.throttleClick { favoriteListener?.onGameFavoriteClick(this, data) }
        }
        holder.itemView.setOnClickListener { v ->
            v.throttleClick { clickListener?.onGameClick(gameCategory, data) }
        }
    }
}
