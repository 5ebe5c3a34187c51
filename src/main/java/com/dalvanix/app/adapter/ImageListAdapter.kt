/*
 * Lists product detail pictures in a RecyclerView, one ResizableImageView per URL string. Each
 * bind loads the URL through GlideUtils, or the placeholder resource itself when the string is
 * empty. A click handler is attached only when a listener was registered before binding, and it
 * reports the row's layout position at the moment of the click.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvanix.app.R
import com.dalvanix.app.utils.GlideUtils
import com.dalvanix.app.widget.ResizableImageView

/**
 * 类作用描述 产品详情图片
 */
class ImageListAdapter(
        private val context: Context, private val list: List<String>) : RecyclerView.Adapter<ImageListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageListAdapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_list, parent, false))
    }

    override fun onBindViewHolder(holder: ImageListAdapter.MyViewHolder, pos: Int) {
        // An empty URL shows the placeholder, in place of whatever the recycled image view showed before.
        if(list[pos] != null && list[pos] != ""){
            GlideUtils.loadCommonPic(context,list[pos],R.mipmap.place_holder,holder.itemView.findViewById<ResizableImageView>(R.id.image_pic))
        } else {
            GlideUtils.loadCommonPic(context,R.mipmap.place_holder,R.mipmap.place_holder,holder.itemView.findViewById<ResizableImageView>(R.id.image_pic))
        }
        // The listener is read at bind time, so one registered later reaches a row only when that
        // row is bound again.
        if (mListener != null) {
            //如果设置了监听器，则进行监听
            holder.itemView.setOnClickListener{
                // layoutPosition is read when the tap happens, so the index matches the row's
                // current place even if items moved after binding.
                mListener!!.onItemClick(it,holder.layoutPosition)
            }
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
