/*
 * Binds each order to an item_order_list row: shop name, total price, item count, a delete icon
 * for some states, and a horizontal strip of product images. The strip gets an OrderImgAdapter
 * built from the order's picInx, parsed by Tools.string2List2; when there is at most one image,
 * the goods name is shown as a title instead. Row taps and delete-icon taps go to the listener set
 * through setOnItemClickListener, which must be set before rows are bound, since binding only
 * attaches click handlers when a listener exists.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.OrderList
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.Tools
import com.dalvanix.app.widget.MyRecyclerView

/**
 * 我的订单列表
 */
class OrderListAdapter(private val context: Context, private val list: List<OrderList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While null, binding attaches no click handlers, so rows bound before it is set stay without
     * handlers until they are bound again.
     */
    private var mListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val textCount = holder.itemView.findViewById<TextView>(R.id.text_count)
        // The count text is built from the layout's text, kept in the row's tag at its first bind,
        // with each "[productCount]" placeholder replaced by recordCount at the end of this bind.
        val countTemplate = (textCount.tag ?: textCount.text.toString().also { textCount.tag = it }).toString()

        //定义一个线性布局管理器
        val layoutManager = LinearLayoutManager(context)

        // dataSource may be null. When it is, the image strip's adapter is cleared below and the title is shown.
        val dataSource = Tools.string2List2(list[pos].picInx)

        //设置为水平滑动
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // A fresh LinearLayoutManager is made on every bind, so a recycled row never keeps the
        // previous order's manager.
        holder.itemView.findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // These four flags keep the image strip itself from taking focus, clicks or the pressed
        // state.
        holder.itemView.findViewById<MyRecyclerView>(R.id.recyclerView).isFocusable = false
        holder.itemView.findViewById<MyRecyclerView>(R.id.recyclerView).isClickable = false
        holder.itemView.findViewById<MyRecyclerView>(R.id.recyclerView).isPressed = false
        holder.itemView.findViewById<MyRecyclerView>(R.id.recyclerView).isEnabled = false
        if (dataSource != null) {
            //设置适配器
            holder.itemView.findViewById<MyRecyclerView>(R.id.recyclerView).adapter = OrderImgAdapter(context, dataSource)
        } else {
            // Clearing the adapter keeps a recycled row from still showing the previous order's
            // images.
            holder.itemView.findViewById<MyRecyclerView>(R.id.recyclerView).adapter = null
        }

        // The title is hidden only with two or more images; with null or a single image, for
        // example one picture, the goods name is shown.
        if (dataSource != null && dataSource.size > 1) {
            holder.itemView.findViewById<TextView>(R.id.text_title).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.text_title).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.text_title).text = list[pos].goodsName
        }
        // The icon is shown only for state 1 or 5; both branches set visibility so a recycled row
        // does not keep the old state.
        if (list[pos].state == 1 || list[pos].state == 5) {
            holder.itemView.findViewById<ImageView>(R.id.image_delete).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.image_delete).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.text_store).text = list[pos].shopName
        // The currencyType string is prefixed to the price formatted by FormatUtils.formatDouble2.
        holder.itemView.findViewById<TextView>(R.id.text_total).text = context.resources.getString(R.string.currencyType) + FormatUtils.formatDouble2(list[pos].totalPrice)
        // For example, a template "Total [productCount] items" with recordCount 3 gives "Total 3
        // items"; because the template comes from the tag, later binds still find the placeholder.
        holder.itemView.findViewById<TextView>(R.id.text_count).text = countTemplate.replace(Regex("\\[productCount]"), list[pos].recordCount.toString())


        if (mListener != null) {
            // layoutPosition is read when the tap happens, not taken from pos at bind time.
            holder.itemView.setOnClickListener { mListener!!.onItemClick(it, holder.layoutPosition) }
            holder.itemView.findViewById<ImageView>(R.id.image_delete).setOnClickListener { mListener!!.onDeleteClick(it, holder.layoutPosition) }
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
     * onItemClick is for the whole row and onDeleteClick for the delete icon; both receive the
     * tapped view and its position.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
        fun onDeleteClick(view: View, pos: Int)
    }
}
