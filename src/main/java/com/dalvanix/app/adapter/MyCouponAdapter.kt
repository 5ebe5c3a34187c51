/*
 * Binds a mutable list of CouponList entries into rows inflated from item_my_coupons_list, showing
 * each coupon's name and a validity range built from its start and end dates. A listener
 * registered with setOnItemClickListener before a row is bound makes that row's image_intro view
 * tappable. Rows bound before registration get no handler until they are bound again.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.CouponList
import com.dalvanix.app.utils.TimeUtils

/**
 * 我的优惠劵列表
 */
class MyCouponAdapter(private val context: Context, private val list: MutableList<CouponList>) : RecyclerView.Adapter<MyCouponAdapter.MyViewHolder>() {

    private var mListener: OnItemClickListener? = null

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_my_coupons_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        holder.itemView.findViewById<TextView>(R.id.text_title).text = list[pos].couponsName
        // The range is the two TimeUtils.getTimeYMD results joined by "--", with the start date
        // first and the end date second.
        holder.itemView.findViewById<TextView>(R.id.expiry_date).text = TimeUtils.getTimeYMD(list[pos].startDate) + "--" + TimeUtils.getTimeYMD(list[pos].endDate)
        //如果设置了回调，则设置点击事件
        if (mListener != null) {
            holder.itemView.findViewById<ImageView>(R.id.image_intro).setOnClickListener {
                // The index is read from layoutPosition when the tap happens, not from the
                // captured pos, so it follows rows that moved after binding.
                mListener!!.onItemClick(it, holder.layoutPosition)
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
