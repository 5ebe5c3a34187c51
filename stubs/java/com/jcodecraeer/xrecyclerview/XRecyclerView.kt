// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview): a RecyclerView with a refresh header, header views and a load-more footer.
package com.jcodecraeer.xrecyclerview

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

class XRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle) {

    interface LoadingListener {
        fun onRefresh()
        fun onLoadMore()
    }

    private val headerViews = ArrayList<View>()
    private val refreshHeader = indicator()
    private val loadMoreFooter = indicator()
    private var wrap: WrapAdapter? = null
    private var loadingListener: LoadingListener? = null
    private var refreshing = false
    private var loadingMore = false
    private var downY = -1f

    @set:JvmName("refreshStyle")
    var refreshProgressStyle = 0
    @set:JvmName("loadingMoreStyle")
    var loadingMoreProgressStyle = 0

    fun setRefreshProgressStyle(style: Int) {
        refreshProgressStyle = style
    }

    fun setLoadingMoreProgressStyle(style: Int) {
        loadingMoreProgressStyle = style
    }

    fun setLoadingListener(listener: LoadingListener) {
        loadingListener = listener
    }

    fun addHeaderView(view: View) {
        headerViews.add(view)
        wrap?.notifyDataSetChanged()
    }

    /** Starts a refresh as the pull gesture does: shows the header and calls onRefresh. */
    fun refresh() {
        if (refreshing || loadingListener == null) return
        refreshing = true
        show(refreshHeader, true)
        loadingListener!!.onRefresh()
    }

    fun refreshComplete() {
        refreshing = false
        show(refreshHeader, false)
    }

    fun loadMoreComplete() {
        loadingMore = false
        show(loadMoreFooter, false)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        wrap?.release()
        wrap = if (adapter == null) null else WrapAdapter(adapter)
        super.setAdapter(wrap)
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        if (layout is GridLayoutManager) {
            val own = layout.spanSizeLookup
            layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val w = wrap ?: return 1
                    return if (w.isExtra(position)) layout.spanCount else own.getSpanSize(position - w.offset())
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> if (!refreshing && downY >= 0 && !canScrollVertically(-1) && ev.y - downY > pullDistance()) {
                show(refreshHeader, true)
            }
            MotionEvent.ACTION_UP -> {
                val pulled = downY >= 0 && !canScrollVertically(-1) && ev.y - downY > pullDistance()
                downY = -1f
                if (pulled) refresh() else if (!refreshing) show(refreshHeader, false)
            }
            MotionEvent.ACTION_CANCEL -> downY = -1f
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE && !loadingMore && !refreshing && loadingListener != null
                && !canScrollVertically(1) && canScrollVertically(-1)) {
            loadingMore = true
            show(loadMoreFooter, true)
            loadingListener!!.onLoadMore()
        }
    }

    private fun pullDistance() = 60 * resources.displayMetrics.density

    /** One pixel high while idle: a row of no height counts as off screen, and the list would seem scrolled. */
    private fun indicator() = FrameLayout(context).apply {
        minimumHeight = 1
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(ProgressBar(context).apply { visibility = View.GONE },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
    }

    private fun show(indicator: FrameLayout, on: Boolean) {
        indicator.getChildAt(0).visibility = if (on) View.VISIBLE else View.GONE
    }

    /** Refresh header at 0, then the header views, the items of [inner], and the load-more footer. */
    private inner class WrapAdapter(val inner: Adapter<*>) : Adapter<ViewHolder>() {
        @Suppress("UNCHECKED_CAST")
        private val items = inner as Adapter<ViewHolder>
        private val observer = object : AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + offset(), count)
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(start + offset(), count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + offset(), count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + offset(), count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) {
                for (i in 0 until count) notifyItemMoved(from + offset() + i, to + offset() + i)
            }
        }

        init {
            inner.registerAdapterDataObserver(observer)
        }

        fun release() = inner.unregisterAdapterDataObserver(observer)

        fun offset() = 1 + headerViews.size

        fun isExtra(position: Int) = position < offset() || position == itemCount - 1

        override fun getItemCount() = offset() + inner.itemCount + 1

        override fun getItemViewType(position: Int) = when {
            position == 0 -> TYPE_REFRESH
            position < offset() -> TYPE_HEADER - position
            position == itemCount - 1 -> TYPE_FOOTER
            else -> inner.getItemViewType(position - offset())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when {
            viewType == TYPE_REFRESH -> Extra(refreshHeader)
            viewType == TYPE_FOOTER -> Extra(loadMoreFooter)
            viewType <= TYPE_HEADER - 1 && viewType > TYPE_HEADER - 1 - headerViews.size -> Extra(headerViews[TYPE_HEADER - viewType - 1])
            else -> items.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (!isExtra(position)) items.onBindViewHolder(holder, position - offset())
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (!isExtra(position)) items.onBindViewHolder(holder, position - offset(), payloads)
        }
    }

    private class Extra(view: View) : ViewHolder(view) {
        init {
            if (view.layoutParams == null) {
                view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    private companion object {
        const val TYPE_REFRESH = -10000
        const val TYPE_FOOTER = -10001
        const val TYPE_HEADER = -20000
    }
}
