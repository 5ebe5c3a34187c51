/*
 * Shows up to three product pictures for an order, one row per image path, using rows inflated
 * from item_order_img_list. Each non-empty path is appended to HttpApi.IMAGE_URL and loaded into
 * image_pic with a placeholder. A listener registered before binding receives taps on the whole
 * row, along with its current layout position.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvanix.app.R
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.GlideUtils

/**
 * 订单上面产品图片列表适配器
 */
class OrderImgAdapter(private val context: Context, private val list: MutableList<String>) : RecyclerView.Adapter<OrderImgAdapter.MyViewHolder>() {

    private var mListener: OnItemClickListener? = null

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_img_list, parent, false)
        return MyViewHolder(view)
    }

    // 最多显示3张
    override fun getItemCount(): Int {
        // A list of 5 paths yields 3 rows, and a list of 2 yields 2, so only the first three
        // entries are ever bound.
        return if (list.size <= 3) list.size else 3
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // An empty path makes no load request for that row.
        if (list[pos].length > 0) {
            GlideUtils.loadCommonPic(context, HttpApi.IMAGE_URL + list[pos], R.mipmap.place_holder, holder.itemView.findViewById(R.id.image_pic))
        }

        //如果设置了回调，则设置点击事件
        if (mListener != null) {
            holder.itemView.setOnClickListener {
                mListener!!.onItemClick(it, holder.layoutPosition)
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
