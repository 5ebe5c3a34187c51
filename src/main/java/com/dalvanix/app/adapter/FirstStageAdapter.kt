/*
 * Backs a list of first-level category names, one row per ListBean, and reuses row views through a
 * holder kept in each view's tag. The caller picks the highlighted row with setSelection, which
 * stores the index and asks the list to redraw, so getView marks only that row's text as selected.
 * Each row click goes to the listener registered through setOnItemClickListener, with the row
 * position, so that listener must be set before rows can be clicked.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.ClassifyList

/**
 * 类作用描述 一级分类列表
 */
class FirstStageAdapter(private val context: Context, private val list: List<ClassifyList.ListBean>) : BaseAdapter() {
    /**
     * -1 matches no position, so no row is highlighted until setSelection is first called.
     */
    private var selected = -1
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Calls notifyDataSetChanged so visible rows are rebound: the old row loses its highlight and
     * the new one gains it, e.g. setSelection(2) leaves only row 2 selected.
     */
    fun setSelection(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // With no view to reuse, a row is inflated and its TextView kept in a holder set as the
        // tag, so later reuse skips findViewById.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_leval_1, parent, false)
            holder.text_name = view.findViewById(R.id.text_name)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.text_name!!.text = list[position].name
        //当前选择的条目项高亮
        holder.text_name!!.isSelected = selected == position
        // The handler is set again on every bind so a reused row reports its current position, not
        // the one it first showed.
        view.setOnClickListener {
            mListener!!.onItemClick(it,position)
        }
        return view
    }

    inner class ViewHolder {
        var text_name: TextView? = null
    }

    //创建回调接口
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    private var mListener: OnItemClickListener? = null

    //设置监听
    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
