/*
 * Binds one row per SelectProduct of a single shop and serves as the nested list inside each
 * ShoppingAdapter row. It holds no state beyond the list and handles no clicks.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvanix.app.R
import com.dalvanix.app.bean.SelectProduct
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.GlideUtils

import kotlinx.android.synthetic.main.item_product_child.view.*

class ShoppingInnerAdapter(private val context: Context, private val list: List<SelectProduct>) : RecyclerView.Adapter<ShoppingInnerAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_product_child, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // pic is appended to HttpApi.IMAGE_URL to form the image address, and
        // R.mipmap.place_holder is passed as the placeholder.
        GlideUtils.loadCommonPic(context, HttpApi.IMAGE_URL + list[pos].pic, R.mipmap.place_holder, holder.itemView.goods_image)
        holder.itemView.goods_name.text = list[pos].name
        holder.itemView.text_price.text = "￥" + FormatUtils.formatDouble2(list[pos].price)
        // A count of 2 shows as x2.
        holder.itemView.goods_Num.text = ("x" + list[pos].count)
        // Color and size are joined as, e.g., red , M for red and M.
        holder.itemView.text_detail.text = list[pos].color + " , " + list[pos].size
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
