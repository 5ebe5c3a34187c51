/*
 * Renders home-page recommendation sections. Each row shows a section label and a nested
 * two-column grid of that section's stickyGoodsList, bound through RecommendtListInnerAdapter.
 * Taps on a row's more view go to the listener set through setOnItemClickListener, together with
 * the holder's layout position.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.RecommendList
import com.dalvanix.app.widget.MyGridLayoutManager

/**
 * 首页推荐
 */
class RecommendListAdapter(private val context: Context, private val list: MutableList<RecommendList.ResultBean>) : RecyclerView.Adapter<RecommendListAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_outer, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        holder.itemView.findViewById<TextView>(R.id.text_name).text=list[pos].label
        // A new two-column manager is made on every bind, so a recycled row gets one for its new
        // section.
        val recyclerManager = MyGridLayoutManager(context,2)
        recyclerManager.isAutoMeasureEnabled=true//让GridLayoutManager匹配RecyclerView滑动的高度
        // With nested scrolling off, the inner grid does not pass its scrolls to the outer
        // scrolling parent.
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager=recyclerManager
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter=RecommendtListInnerAdapter(context,list[pos].stickyGoodsList)


        // Only rows bound after a listener is set get a handler; layoutPosition is read when the
        // tap happens.
        if (mListener != null) {
            holder.itemView.findViewById<TextView>(R.id.text_more).setOnClickListener { mListener!!.onItemClick(it,holder.layoutPosition) }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }


    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    /**
     * onItemClick receives the tapped more view and the section's position.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }
}
