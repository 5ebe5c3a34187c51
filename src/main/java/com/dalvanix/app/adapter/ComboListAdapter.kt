/*
 * Lists a product's combos by size in a RecyclerView and marks one row as selected. The selection
 * is only the index kept in selected. Clicks are passed to the listener with the row's position
 * and never change the selection themselves, so the caller must call setSelection to move the
 * highlight.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvanix.app.R
import com.dalvanix.app.bean.ProductDetail

class ComboListAdapter(private val context: Context, private val list: List<ProductDetail.CommboBean>) : RecyclerView.Adapter<ComboListAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * -1 matches no position, so no row is selected until setSelection is called.
     */
    private var selected = -1

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_combo_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        holder.itemView.findViewById<TextView>(R.id.type).text = list[pos].size
        // isSelected is set on every bind, so a recycled row drops an old highlight.
        holder.itemView.findViewById<TextView>(R.id.type).isSelected = selected == pos
        //点击事件
        if (mListener != null) {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The index comes from holder.layoutPosition when the click happens, not from
                    // the pos captured at bind time.
                    mListener!!.onItemClick(view, holder.layoutPosition)
                }
            })
        }
    }

    /**
     * A value that matches no position, such as -1, clears the highlight. The whole list is
     * rebound, not only the old and new rows.
     */
    fun setSelection(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
