/*
 * Shows CloudPoiInfo results from the Baidu map SDK as store rows with logo, title, address and
 * distance. Row taps go to an OnItemClickListener that was registered before binding.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.mapapi.cloud.CloudPoiInfo
import com.dalvanix.app.R
import com.dalvanix.app.utils.GlideUtils

import kotlinx.android.synthetic.main.item_store_list.view.*

class StoreListAdapter(private val context: Context, private val list: MutableList<CloudPoiInfo>) : RecyclerView.Adapter<StoreListAdapter.MyViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    private var mListener: OnItemClickListener? = null

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_store_list, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // Every row shows the app's logo resource, used both as the image and as the placeholder.
        GlideUtils.loadCommonPic(context, R.mipmap.logo, R.mipmap.logo, holder.itemView.image_logo)
        holder.itemView.text_name.text = list[pos].title
        holder.itemView.text_address.text = list[pos].address
        // distance is shown as a number followed by a fixed unit suffix, e.g. 350 becomes 350 plus
        // the suffix.
        holder.itemView.text_distance.text = (list[pos].distance.toString() + "米")

        if (mListener != null) {
            // Rows bound before setOnItemClickListener get no click handler, and the position
            // passed is read at tap time.
            holder.itemView.setOnClickListener({
                mListener!!.onItemClick(it, holder.layoutPosition)
            })
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
