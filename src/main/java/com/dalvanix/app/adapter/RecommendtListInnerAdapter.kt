/*
 * Shows the sticky goods of a recommendation result as product cards, each with a picture, title,
 * price and purchase count. onCreateViewHolder inflates the item_product_inner layout, and
 * onBindViewHolder fills it from the list entry at the bound position by finding each child view
 * by id. Tapping a card builds an intent and opens ProductDetailActivity with that entry's goods
 * id and picture path. The adapter only reads the list and never modifies it.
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
import com.dalvanix.app.bean.RecommendList
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.GlideUtils

/**
 * The list passed in decides both getItemCount and what each row shows, since entries are read at
 * bind time.
 */
class RecommendtListInnerAdapter(private val context: Context, private val list: List<RecommendList.ResultBean.StickyGoodsListBean>) : RecyclerView.Adapter<RecommendtListInnerAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_inner, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // The picture path is appended to the HttpApi.IMAGE_URL prefix, and place_holder is given
        // to GlideUtils as the placeholder picture.
        GlideUtils.loadCommonPic(context, HttpApi.IMAGE_URL + list[pos].shopRoastingPic, R.mipmap.place_holder, holder.itemView.findViewById(R.id.image_logo) as ImageView)
        (holder.itemView.findViewById(R.id.text_name) as TextView).text = list[pos].title
        // A single price when min and max match, otherwise a "min~max" range
        (holder.itemView.findViewById(R.id.text_price) as TextView).text =
                if (list[pos].maxPrice == list[pos].minPrice)
                    "￥" + FormatUtils.formatDouble2(list[pos].maxPrice)
                else
                    "￥" + FormatUtils.formatDouble2(list[pos].minPrice) + "~" + FormatUtils.formatDouble2(list[pos].maxPrice)
        (holder.itemView.findViewById(R.id.text_sale) as TextView).text = "销量:" + list[pos].purchaseNum.toString()

        // A new click listener is set on every bind, replacing the one a recycled holder carried
        // from its previous row.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ProductDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("id", list[pos].goodsId)
            // The img extra is the raw shopRoastingPic value, without the IMAGE_URL prefix used
            // for loading above.
            bundle.putString("img", list[pos].shopRoastingPic)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    /**
     * The holder keeps only the item view, so every bind looks up its child views by id again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
