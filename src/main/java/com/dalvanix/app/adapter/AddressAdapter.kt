/*
 * Shows a list of CityList names, one TextView row per entry, and marks at most one row as
 * selected. setSelected stores the index and calls notifyDataSetChanged, so getView redraws every
 * visible row and sets isSelected only where the position equals it. Row clicks are forwarded with
 * their position once a listener has been set.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dalvanix.app.R
import com.dalvanix.app.bean.CityList

/**
 * 地址adapter
 */
class AddressAdapter
(private val context: Context, internal var list: List<CityList>) : BaseAdapter() {
    // -1 matches no position, so no row starts selected.
    private var selected = -1
    private var mListener: OnItemClickListener? = null

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // New rows inflate the layout and keep their TextView in a ViewHolder stored as the view
        // tag; recycled rows reuse it without another lookup.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_leval_1, parent, false)
            holder.text_name = view.findViewById(R.id.text_name) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        holder.text_name!!.text = list[position].name
        holder.text_name!!.isSelected = selected == position
        if (mListener != null) {
            view.setOnClickListener { view -> mListener!!.onItemClick(view, position) }
        }
        return view
    }

    internal inner class ViewHolder {
        var text_name: TextView? = null
    }

    fun setSelected(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    // 将上面的点击回调接口暴露给外层调用
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
