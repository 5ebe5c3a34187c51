/*
 * Shows the user's collected items as RecyclerView rows, each with a picture, title, price or
 * price range, sales count and the shop name from App.tempData. A long press on a row reveals its
 * delete layer, and the next bind of that row hides it again. Taps on the row and on the delete
 * icon go to the registered OnItemClickListener along with the row's position. The adapter reads
 * the list it was given and never removes items itself, so the caller must change the list and
 * refresh the adapter after a delete.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvanix.app.R
import com.dalvanix.app.bean.CollectList
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.GlideUtils

class CollectListAdapter(private val context: Context, private val list: List<CollectList>) : RecyclerView.Adapter<CollectListAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onDelClick(view: View, pos: Int)
        fun onItemClick(view: View, pos: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_collect_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // The picture URL is HttpApi.IMAGE_URL with the item's shopRoastingPic path appended, and
        // R.mipmap.place_holder is passed as the placeholder image.
        GlideUtils.loadCommonPic(context, HttpApi.IMAGE_URL + list[pos].shopRoastingPic, R.mipmap.place_holder, holder.itemView.findViewById<ImageView>(R.id.image_logo))
        holder.itemView.findViewById<TextView>(R.id.text_name).text = list[pos].title
        // The min and max prices are compared with exact double equality. For example, min 9.9 and
        // max 9.9 give a single price, while min 10 and max 20 give "￥min~max" with each bound
        // formatted by FormatUtils.formatDouble2.
        holder.itemView.findViewById<TextView>(R.id.text_price).text =
                if (list[pos].maxPrice == list[pos].minPrice) {
                    "￥${FormatUtils.formatDouble2(list[pos].maxPrice)}"
                } else {
                    "￥${FormatUtils.formatDouble2(list[pos].minPrice)}~${FormatUtils.formatDouble2(list[pos].maxPrice)}"
                }
        holder.itemView.findViewById<TextView>(R.id.text_sale).text = "销量:${list[pos].purchaseNum}"
        holder.itemView.findViewById<TextView>(R.id.text_store).text = App.tempData.shopName
        // A reused row hides the delete layer that a long press showed on another item.
        holder.itemView.findViewById<RelativeLayout>(R.id.rl_del).visibility = View.GONE

        //点击事件
        if (mListener != null) {
            // Listeners are attached only if setOnItemClickListener was called before this row was
            // bound, so a listener set later takes effect only when rows are bound again.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The index is read from holder.layoutPosition when the click happens, not
                    // from the pos captured at bind time, so it follows the row's current place in
                    // the layout.
                    mListener!!.onItemClick(view, holder.layoutPosition)
                }
            })
            holder.itemView.findViewById<ImageView>(R.id.image_del).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    mListener!!.onDelClick(view, holder.layoutPosition)
                }
            })

            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // Returning true consumes the long press, so a long press never also fires the
                    // row's click listener.
                    holder.itemView.findViewById<RelativeLayout>(R.id.rl_del).visibility = View.VISIBLE
                    return true
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Call this before the adapter binds its rows, because onBindViewHolder checks mListener only
     * while binding.
     */
    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
