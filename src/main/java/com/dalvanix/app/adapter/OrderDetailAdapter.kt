/*
 * Binds the goods lines of an order detail into rows inflated from item_order_detail_list. Each
 * row shows a product image, the name, colour and size, a price with a currency prefix, the
 * quantity, and a refund label driven by the line's state. The list is a read-only List, so the
 * row count is always the size of the list the caller passed in. The refund label is the only tap
 * target. When a listener is registered before binding, tapping the label reports the row's layout
 * position.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.OrderDetail
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.GlideUtils

/**
 * 订单详情中的商品列表
 */
class OrderDetailAdapter(private val context: Context, private val list: List<OrderDetail.ResultBean.ChildListBean>) : RecyclerView.Adapter<OrderDetailAdapter.MyViewHolder>() {

    private var mListener: OnItemClickListener? = null

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_detail_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // The image path is picInx appended to HttpApi.IMAGE_URL, and place_holder is handed to
        // GlideUtils as the placeholder drawable.
        GlideUtils.loadCommonPic(context, HttpApi.IMAGE_URL + list[pos].picInx, R.mipmap.place_holder, holder.itemView.findViewById(R.id.image_logo))
        holder.itemView.findViewById<TextView>(R.id.text_title).text = list[pos].goodsName
        // For example, colour "Red" and size "XL" produce "颜色: Red , 尺码: XL".
        holder.itemView.findViewById<TextView>(R.id.text_info).text = "颜色: " + list[pos].colour + " , 尺码: " + list[pos].size
        // The currency string comes from resources and is placed directly before the
        // FormatUtils.formatDouble2 result, with no space between them.
        holder.itemView.findViewById<TextView>(R.id.text_price).text = context.resources.getString(R.string.currencyType) + FormatUtils.formatDouble2(list[pos].price)
        // A quantity of 2 is shown as "X2".
        holder.itemView.findViewById<TextView>(R.id.text_count).text = "X" + list[pos].quantity
        // States 5 through 8 each make the refund label visible and give it its own refund-status
        // text. Any other state hides the label with GONE, which also clears a label left visible
        // by the row's previous entry.
        when (list[pos].state) {
            5 -> {
                holder.itemView.findViewById<TextView>(R.id.text_refund).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.text_refund).text = "退款"
            }
            6 -> {
                holder.itemView.findViewById<TextView>(R.id.text_refund).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.text_refund).text = "退款中"
            }
            7 -> {
                holder.itemView.findViewById<TextView>(R.id.text_refund).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.text_refund).text = "已退款"
            }
            8 -> {
                holder.itemView.findViewById<TextView>(R.id.text_refund).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.text_refund).text = "退款失败"
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.text_refund).visibility = View.GONE
            }
        }

        //如果设置了回调，则设置点击事件
        if (mListener != null) {
            // The handler is attached for every state. While the label is GONE it is not laid out,
            // so it cannot be tapped.
            holder.itemView.findViewById<TextView>(R.id.text_refund).setOnClickListener {
                mListener!!.onItemClick(it, holder.layoutPosition)
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
