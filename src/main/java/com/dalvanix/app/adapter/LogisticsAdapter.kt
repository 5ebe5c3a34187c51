/*
 * Shows a shipment tracking timeline, one row per Logistics.DataBean with its time and station
 * text. getItemViewType gives position 0 TYPE_TOP and every other position TYPE_NORMAL, and
 * onBindViewHolder reads that type to style the row. The top row hides its upper connecting line
 * and sets its time, station and dot views selected; other rows show the line and clear the
 * selection. All rows inflate the same layout, so the type changes only styling, not structure.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.Logistics

/**
 * 类作用描述 物流
 */
class LogisticsAdapter(private val context: Context, private val list: List<Logistics.DataBean>) : RecyclerView.Adapter<LogisticsAdapter.MyViewHolder>() {
    /**
     * 0 and 1 are the view type codes that getItemViewType returns and onBindViewHolder compares
     * against.
     */
    private var TYPE_TOP = 0
    private val TYPE_NORMAL = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_logistics_list, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        val type = getItemViewType(pos)
        //第一条隐藏顶部连线并高亮显示
        if (type == TYPE_TOP) {
            // INVISIBLE, unlike GONE, keeps the line's space in the layout while hiding it.
            holder.itemView.findViewById<TextView>(R.id.tvTopLine).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvAcceptTime).isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tvAcceptStation).isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tvDot).isSelected = true
        } else if (type == TYPE_NORMAL) {
            // Both branches set the same four properties, so a row's look depends only on its
            // current position, not on what the reused view showed before.
            holder.itemView.findViewById<TextView>(R.id.tvTopLine).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvAcceptTime).isSelected = false
            holder.itemView.findViewById<TextView>(R.id.tvAcceptStation).isSelected = false
            holder.itemView.findViewById<TextView>(R.id.tvDot).isSelected = false
        }
        // Time and station text are shown exactly as received, with no formatting.
        holder.itemView.findViewById<TextView>(R.id.tvAcceptTime).text=list[pos].time
        holder.itemView.findViewById<TextView>(R.id.tvAcceptStation).text=list[pos].context
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * For three entries the types are 0, 1, 1; an empty list asks for none.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_TOP else TYPE_NORMAL
    }


    //创建回调接口
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var mListener: OnItemClickListener? = null

    //设置监听
    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
