/*
 * Binds one row per SelectShop with its name, coupon, freight, total and a nested product list
 * drawn by ShoppingInnerAdapter. Once a listener is registered, rows report coupon taps and
 * message edits by layout position. The caller answers through updateCouponName or updatePrice.
 * Each of these changes that SelectShop in place and rebinds its row, so freight and total are
 * recomputed.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvanix.app.R
import com.dalvanix.app.bean.SelectShop
import com.dalvanix.app.utils.FormatUtils

import kotlinx.android.synthetic.main.item_store_group.view.*

class ShoppingAdapter(private val context: Context, private val list: List<SelectShop>) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {
    // Callbacks get the row's layout position at event time, and onMessageClick gets the field's
    // whole current text.
    interface OnItemClickListener {
        fun onCouponClick(view: View, pos: Int)
        fun onMessageClick(pos: Int, message: String)
    }

    private var mListener: OnItemClickListener? = null

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_store_group, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // text_count's layout text is a template with a [productCount] placeholder, kept in the
        // row's tag at its first bind, as each bind replaces the placeholder
        val countTemplate = (holder.itemView.text_count!!.tag ?: holder.itemView.text_count!!.text.toString().also { holder.itemView.text_count!!.tag = it }).toString()

        holder.itemView.store_name!!.text = list[pos].name
        holder.itemView.text_coupons!!.text = list[pos].couponName
        // Postage of exactly zero shows a fixed label instead of a price, and any other value,
        // however small, is shown with the currency sign.
        holder.itemView.text_freight!!.text = if (list[pos].postage == 0.0) "免运费" else ("￥" + FormatUtils.formatDouble2(list[pos].postage))
        // Total is subtotal plus postage minus coupon value, e.g. 100.0 + 10.0 - 15.0 gives 95.0,
        // formatted by FormatUtils.formatDouble2.
        holder.itemView.text_total!!.text = "￥" + FormatUtils.formatDouble2(list[pos].subTotal + list[pos].postage - list[pos].couponVal)
        // The regex matches the literal text [productCount], so with three products that
        // placeholder becomes 3. A null selectproduct throws here.
        holder.itemView.text_count!!.text = countTemplate.replace("\\[productCount]".toRegex(), list[pos].selectproduct!!.size.toString())

        holder.itemView.recyclerView.layoutManager = LinearLayoutManager(context)
        holder.itemView.recyclerView.adapter = ShoppingInnerAdapter(context, list[pos].selectproduct!!)

        // Click and text listeners are attached only if a listener was set before this row was
        // bound. The text listener of the row's earlier bind, kept in edit_message's tag, is removed.
        if (mListener != null) {
            holder.itemView.ll_coupons.setOnClickListener {
                // layoutPosition is read at click time, so a row that moved after binding still
                // reports where it is now.
                mListener!!.onCouponClick(it, holder.layoutPosition)
            }
            // The tag is null on the first bind. Later binds drop the earlier watcher, so a
            // recycled field does not fire several watchers per edit.
            holder.itemView.edit_message.removeTextChangedListener(holder.itemView.edit_message.tag as TextWatcher?)
            holder.itemView.edit_message.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    mListener!!.onMessageClick(holder.layoutPosition, holder.itemView.edit_message.text.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }.also { holder.itemView.edit_message.tag = it })
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun updateCouponName(pos: Int, couponId: String, couponName: String, couponVal: Double) {
        list[pos].couponId = couponId
        list[pos].couponName = couponName
        list[pos].couponVal = couponVal
        notifyItemChanged(pos)
    }

    fun updatePrice(pos: Int, postage: Double, subTotal: Double) {
        list[pos].postage = postage
        list[pos].subTotal = subTotal
        notifyItemChanged(pos)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
