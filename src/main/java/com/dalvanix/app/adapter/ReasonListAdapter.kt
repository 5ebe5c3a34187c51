/*
 * Shows after-sale reasons as a single-choice list of checkboxes. isSelected holds the checked
 * state for each position. Tapping a row stores that reason in App.tempData.reason, clears every
 * entry, marks the tapped one and calls notifyDataSetChanged, so getView redraws each checkbox
 * from the map.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.dalvanix.app.R
import com.dalvanix.app.globle.App

/**
 * 售后理由
 */
class ReasonListAdapter(private val context: Context, private val list: MutableList<String>) : BaseAdapter() {
    /**
     * Filled with false for every index at construction, so its keys cover the list size at that
     * time.
     */
    private val isSelected: HashMap<Int, Boolean>
    private var mListener: OnItemClickListener? = null

    init {
        isSelected = HashMap()
        for (i in list.indices) {
            isSelected[i] = false
        }
    }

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
        // Only a new view is inflated and given a holder; a recycled view brings its holder back
        // through its tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_reason_list, parent, false)!!
            holder.checkBox = view.findViewById<View>(R.id.checkbox) as CheckBox
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        // Because the checkbox is neither clickable nor focusable, taps reach the row's click
        // handler, which alone changes the selection.
        holder.checkBox!!.isFocusable = false
        holder.checkBox!!.isClickable = false
        holder.checkBox!!.text = list[position]


        // The handler is set again on every call, so a recycled view always selects the position
        // it now shows.
        view.setOnClickListener {
            App.tempData.reason=list[position]
            for (i in isSelected.keys) {
                isSelected[i] = false
            }
            isSelected[position] = true
            notifyDataSetChanged()

        }
        // The checked state is read from the map, so a recycled view shows this position's state
        // and not the previous one's.
        holder.checkBox!!.isChecked = isSelected[position]!!
        return view
    }

    class ViewHolder {
        var checkBox: CheckBox? = null
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }
}
