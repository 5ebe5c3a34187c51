/*
 * Lists second-level classifications, and each row shows its name above a MyGridView of that
 * entry's own classificationList. The grid is filled by a ThirdStageAdapter built during bind, so
 * the two adapters form a nested two-level view. Row taps go to the OnItemClickListener, which
 * receives the view and the row's layout position.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.ClassifyList
import com.dalvanix.app.widget.MyGridView

class SecondStageAdapter(private val context: Context, private val list: List<ClassifyList.ListBean.ClassificationListBeanX>) : RecyclerView.Adapter<SecondStageAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_leval_2, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        // Each entry's name fills the text_name view of its row.
        holder.itemView.findViewById<TextView>(R.id.text_name).text = list[pos].name
        // Only a non-null, non-empty child list gets a ThirdStageAdapter. Otherwise the grid's
        // adapter is cleared.
        if (list[pos].classificationList != null && list[pos].classificationList.size > 0) {
            // A fresh ThirdStageAdapter is built on every bind, so a recycled row always shows the
            // current entry's children.
            holder.itemView.findViewById<MyGridView>(R.id.gridView).adapter = ThirdStageAdapter(context, list[pos].classificationList)
        } else {
            // Clearing the adapter stops a recycled row from still showing the grid items of the
            // row it held before.
            holder.itemView.findViewById<MyGridView>(R.id.gridView).adapter = null
        }
        // A click handler is only attached when mListener is already set at bind time. Call
        // setOnItemClickListener before rows are bound, or rows bound earlier stay without a
        // handler until they bind again.
        if (mListener != null) {
            // holder.layoutPosition is read when the tap happens, not at bind time, so the
            // listener receives the row's current position.
            holder.itemView.setOnClickListener { view -> mListener!!.onItemClick(view, holder.layoutPosition) }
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

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
