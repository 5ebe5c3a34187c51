/*
 * Shows search results as product cards in the same item_product_inner layout used for recommended
 * goods. onBindViewHolder takes the SearchList entry at the bound position and fills in its
 * picture, title, price and purchase count. It also sets a click handler that starts
 * ProductDetailActivity with the entry's goods id and picture path in a Bundle. The adapter only
 * reads the list it is given.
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
 * Row count and row content both come straight from list, which is read on every bind.
 */
class SearchListAdapter(private val context: Context, private val list: List<SearchList>) : RecyclerView.Adapter<SearchListAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_inner, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // The image URL is HttpApi.IMAGE_URL followed by shopRoastingPic, with place_holder as the
        // placeholder image.
        GlideUtils.loadCommonPic(context, HttpApi.IMAGE_URL + list[pos].shopRoastingPic, R.mipmap.place_holder, holder.itemView.findViewById(R.id.image_logo) as ImageView)
        (holder.itemView.findViewById(R.id.text_name) as TextView).text = list[pos].title
        // A single price when min and max match, otherwise a "min~max" range
        (holder.itemView.findViewById(R.id.text_price) as TextView).text = if (list[pos].maxPrice == list[pos].minPrice)
            "￥" + FormatUtils.formatDouble2(list[pos].maxPrice)
        else
            "￥" + FormatUtils.formatDouble2(list[pos].minPrice) + "~" + FormatUtils.formatDouble2(list[pos].maxPrice)
        (holder.itemView.findViewById(R.id.text_sale) as TextView).text = "销量:" + list[pos].purchaseNum.toString()
        // The listener is replaced on each bind, so a recycled row opens the goods it currently
        // shows.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ProductDetailActivity::class.java)
            val bundle = Bundle()
            // ProductDetailActivity receives its extras under the keys "id" and "img". The img
            // value is the bare picture path.
            bundle.putString("id", list[pos].goodsId)
            bundle.putString("img", list[pos].shopRoastingPic)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Storing a new listener replaces any earlier one.
     */
    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    /**
     * No child views are cached here, so onBindViewHolder finds them by id each time.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
