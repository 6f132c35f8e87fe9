/*
 * Shows a horizontal pager of at most five numbered cells between a previous and a next button,
 * and reports the chosen page to a PageSelectListener. setPageBar builds the window of cells. Cell
 * clicks arrive through the adapter's callback, and the buttons pick or create a cell, so both
 * paths end in onPageBarSelected. That method shifts the numbers in place on the shared PageBar
 * objects, marks the selection, and turns the last cell into "···" while pages remain beyond it.
 */
package com.game.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.game.common.R
import kotlin.math.min
import unnamed.BaseAdapter
import unnamed.ViewHolder

/**
 * 分页栏
 */
class PageBarLayout(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), View.OnClickListener {
    companion object {
        private const val PAGE_BAR_SIZE = 5
        private const val PAGE_BAR_MORE = "···"
    }

    class PageBarAdapter(collection: Collection<PageBar>?, val itemClickCallback: Consumer<PageBar>?) :
        BaseAdapter<PageBar>(collection) {
        override fun getItemLayoutID() = R.layout.layout_item_page_bar

        override fun convert(holder: ViewHolder, data: PageBar, position: Int) {
            // Records the bound position, which onPageBarSelected uses to choose a shift rule and
            // to fill a "···" cell from its left neighbour; items keep position -1 until bound.
            data.position = position
            (holder.getView(R.id.page_bar_index) as TextView).apply {
                // Page numbers are positive; zero or below marks the "···" cell.
                text = if (data.pageIndex > 0) data.pageIndex.toString() else PAGE_BAR_MORE
                isSelected = data.selected
            }
            holder.itemView.setOnClickListener {
                onPageBarClicked(data, this, it)
            }
        }

        private fun onPageBarClicked(data: PageBar, adapter: PageBarAdapter, view: View) {
            // Clicks on the selected cell or on "···" are ignored; the layout's handler then
            // recomputes the selection across the whole list.
            if (!data.selected && data.pageIndex > 0) {
                data.selected = true
                adapter.itemClickCallback?.accept(data)
            }
        }
    }

    data class PageBar(
        var position: Int,
        var pageIndex: Int,
        var selected: Boolean = false,
    )

    interface PageSelectListener {
        fun onPageIndexSelected(pageIndex: Int)
    }

    private val rvPageBar: RecyclerView
    private val pageForward: View
    private val pageBackward: View
    /**
     * Total page count and current page, both 1-based.
     */
    private var pageSize: Int = 1
    private var pageIndex: Int = 1
    private var listener: PageSelectListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_page_bar, this, true)
        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL
        rvPageBar = findViewById(R.id.page_bar)
        rvPageBar.adapter = PageBarAdapter(emptyList()) { onPageBarSelected(it) }
        pageForward = findViewById(R.id.page_forward)
        pageBackward = findViewById(R.id.page_backward)
        pageForward.setOnClickListener(this)
        pageBackward.setOnClickListener(this)
    }

    private fun onPageBarSelected(pageBar: PageBar) {
        pageIndex = pageBar.pageIndex
        val adapter = rvPageBar.adapter as PageBarAdapter
        // Ten pages, cells 3,4,5,6,··· and a click on 3: every number drops by one to 2,3,4,5,-2,
        // the marker is reset below, and page 3 moves to position 1.
        if (pageBar.position == 0 && pageIndex > 1) {
            //点击第一个栏位 判断是否要左移，确保当前页在中间位置
            adapter.datas.forEach {
                it.pageIndex = it.pageIndex - 1
                it.selected = it.pageIndex == pageIndex
            }
        } else if (pageBar.position == 4 && pageIndex < pageSize) {
            //点击第五个栏位 判断是否要右移，确保当前页在中间位置
            adapter.datas.forEach {
                it.pageIndex = it.pageIndex + 1
                it.selected = it.pageIndex == pageIndex
            }
        }else if(adapter.datas.last().pageIndex <0 && pageBar.position == 3 && pageIndex < pageSize -1){
            //右移动(由左往右)
            adapter.datas.forEach {
                if (it.pageIndex>0){
                    it.pageIndex = it.pageIndex +1
                }
                it.selected = it.pageIndex == pageIndex
            }
        } else {
            //正常切换
            adapter.datas.forEach {
                it.selected = it.pageIndex == pageIndex
                if (it.pageIndex < 0) {
                    it.pageIndex = adapter.datas[it.position - 1].pageIndex + 1
                }
            }
        }
        //判断是否显示更多选项
        if (adapter.datas.last().pageIndex < pageSize) {
            adapter.datas.last().pageIndex = -1
        }
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        updatePageBarState()
        listener?.onPageIndexSelected(pageIndex)
    }

    private fun updatePageBarState() {
        // Previous is disabled on the first page and next on the last.
        pageForward.isEnabled = pageIndex != 1
        pageBackward.isEnabled = pageIndex != pageSize
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.page_forward -> {
                //前一页
                val adapter = rvPageBar.adapter as PageBarAdapter
                val datas = adapter.datas
                var currentIndex = datas.indexOfFirst { it.selected }
                // A detached PageBar with position -1 matches none of the position rules, so it
                // takes the plain switch branch.
                val pageBar = if (currentIndex == 0) {
                    PageBar(-1, pageIndex - 1, true)
                } else {
                    datas[currentIndex - 1]
                }
                onPageBarSelected(pageBar)
            }
            R.id.page_backward -> {
                //后一页
                val adapter = rvPageBar.adapter as PageBarAdapter
                val datas = adapter.datas
                var currentIndex = datas.indexOfFirst { it.selected }
                val pageBar = if (currentIndex == datas.lastIndex) {
                    PageBar(-1, pageIndex + 1, true)
                } else {
                    datas[currentIndex + 1]
                }
                onPageBarSelected(pageBar)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        visibility = visibility
        if (isInEditMode) {
            setPageBar(1, 5)
        }
    }

    fun setPageBar(pageIndex: Int, pageSize: Int) {
        this.pageIndex = pageIndex
        this.pageSize = pageSize
        // INVISIBLE keeps the bar's space when there is only one page.
        visibility = if (pageSize == 1) View.INVISIBLE else View.VISIBLE
        val bars = min(pageSize, PAGE_BAR_SIZE)
        val list = mutableListOf<PageBar>()
        // Places the current page third: page 7 of 10 gives start 7-3+1 = 5, cells 5 to 9, and
        // cell 9 then becomes "···".
        var startIndex = if (pageSize > PAGE_BAR_SIZE && pageIndex >= bars - 1) {
            pageIndex - (bars - 2) + 1
        } else {
            1
        }
        // Page 10 of 10 first gives cells 8 to 12, corrected to start 6, cells 6 to 10.
        if (startIndex + bars - 1 > pageSize) {
            startIndex = pageSize - bars + 1
        }
        for (i in startIndex until startIndex + bars) {
            list.add(PageBar(-1, i, i == pageIndex))
        }
        if (list.isNotEmpty() && list.last().pageIndex < pageSize) {
            //显示更多选项
            list.last().pageIndex = -1
        }
        val adapter = rvPageBar.adapter as PageBarAdapter
        adapter.refresh(list)
        updatePageBarState()
    }

    fun setOnPageBarSelectedListener(listener: PageSelectListener?) {
        this.listener = listener
    }
}
