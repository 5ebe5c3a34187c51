/*
 * Binds ScoreList entries into rows inflated from item_score_list, one row per entry. Each row
 * shows a date-time from createDate, the points with a plus sign and a title chosen by
 * acquisitionType. A listener registered before binding makes the whole row tappable and receives
 * the row's current layout position.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.ScoreList
import com.dalvanix.app.utils.TimeUtils

/**
 * 积分明细适配器
 */
class MyScoreAdapter(private val context: Context, private val list: MutableList<ScoreList>) : RecyclerView.Adapter<MyScoreAdapter.MyViewHolder>() {

    private var mListener: OnItemClickListener? = null

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_score_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        holder.itemView.findViewById<TextView>(R.id.text_time).text = TimeUtils.getTimeYMDHM(list[pos].createDate)
        // The plus sign is added without looking at the value, so an integral of 20 shows as
        // "+20".
        holder.itemView.findViewById<TextView>(R.id.text_score).text = "+" + list[pos].integral.toString()

        // Type 1 is a purchase and type 2 a sign-in reward. Any other value shows no title.
        when (list[pos].acquisitionType) {
            // Every branch of this when assigns the title, so a reused row never keeps the title
            // of an entry it showed earlier.
            1 -> holder.itemView.findViewById<TextView>(R.id.text_title).text = "购买商品"
            2 -> holder.itemView.findViewById<TextView>(R.id.text_title).text = "签到奖励"
            else -> holder.itemView.findViewById<TextView>(R.id.text_title).text = ""
        }

        //如果设置了回调，则设置点击事件
        if (mListener != null) {
            holder.itemView.setOnClickListener {
                // layoutPosition is read at tap time, so the reported index matches where the row
                // sits at that moment rather than the pos it was bound with.
                mListener!!.onItemClick(it, holder.layoutPosition)
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
