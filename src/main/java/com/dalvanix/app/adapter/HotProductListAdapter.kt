/*
 * Shows product search results in a RecyclerView, each row with a cover image, a title and a
 * price. Every bind looks the row's views up by id, loads the picture from the image base address
 * plus the item's path, and writes the price as one value or a min~max range. A tap on a row
 * starts ProductDetailActivity directly, passing the product id and picture path as extras.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.activity.ProductDetailActivity
import com.dalvanix.app.bean.SearchList
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.GlideUtils

/**
 * 类作用描述 产品列表
 */
class HotProductListAdapter(
        private val context: Context, private val list: List<SearchList>) : RecyclerView.Adapter<HotProductListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotProductListAdapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_product, parent, false))
    }

    override fun onBindViewHolder(holder: HotProductListAdapter.MyViewHolder, pos: Int) {
        // The item's picture path is appended to HttpApi.IMAGE_URL to build the address handed to
        // the image loader, with R.mipmap.place_holder as the fallback resource.
        GlideUtils.loadCommonPic(context,HttpApi.IMAGE_URL+list[pos].shopRoastingPic,R.mipmap.place_holder,holder.itemView.findViewById<ImageView>(R.id.image_logo))
        holder.itemView.findViewById<TextView>(R.id.text_name).text=list[pos].title
        // Equal min and max give one price, otherwise a range: minPrice 12.5 and maxPrice 30 give
        // "￥" then formatDouble2(12.5), "~" and formatDouble2(30).
        holder.itemView.findViewById<TextView>(R.id.text_price).text=if(list[pos].maxPrice==list[pos].minPrice){
            "￥${FormatUtils.formatDouble2(list[pos].maxPrice)}"
        }else{
            "￥${FormatUtils.formatDouble2(list[pos].minPrice)}~${FormatUtils.formatDouble2(list[pos].maxPrice)}"
        }

        // The click lambda captures pos and the item fields from this bind, so it reads the item
        // at that position when tapped.
        holder.itemView.setOnClickListener {
            val intent= Intent(context, ProductDetailActivity::class.java)
            val bundle= Bundle()
            // "id" and "img" are the keys the detail screen reads; the picture is passed as the
            // raw path without the base address.
            bundle.putString("id",list[pos].goodsId)
            bundle.putString("img",list[pos].shopRoastingPic)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return list.size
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
