/*
 * Shows messages in a RecyclerView, binding each MessageList's title, time and content into its
 * row by looking the text views up by id on every bind. A click handler is attached during binding
 * only when a listener was registered earlier through setOnItemClickListener, and it reports the
 * row's layout position at the time of the click.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageList

/**
 * 类作用描述 消息列表
 */
class MessageListAdapter(
        private val context: Context, private val list: List<MessageList>) : RecyclerView.Adapter<MessageListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageListAdapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false))
    }

    override fun onBindViewHolder(holder: MessageListAdapter.MyViewHolder, pos: Int) {
        holder.itemView.findViewById<TextView>(R.id.text_title).text=list[pos].title
        holder.itemView.findViewById<TextView>(R.id.text_time).text=list[pos].time
        holder.itemView.findViewById<TextView>(R.id.text_content).text=list[pos].content
        // The listener is checked at bind time, so one set later reaches a row only when that row
        // is bound again.
        if (mListener != null) {
            //如果设置了监听器，则进行监听
            holder.itemView.setOnClickListener{
                // layoutPosition reflects where the row is when tapped, which can differ from pos
                // if items moved after binding.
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
