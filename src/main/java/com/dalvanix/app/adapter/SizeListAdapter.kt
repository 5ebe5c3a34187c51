/*
 * Lists a product's size choices through a BaseAdapter. Tapping a row marks only that CommboBean
 * selected and redraws the list. It also stores the chosen size in App.tempData and posts a
 * CHANGE_SIZE MessageEvent through EventBus carrying that size's commodityComboList.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.ProductDetail
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi

import org.greenrobot.eventbus.EventBus

class SizeListAdapter(private val context: Context, private val list: List<ProductDetail.CommboBean>) : BaseAdapter() {
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    private var mListener: OnItemClickListener? = null

    class ViewHolder {
        var type: TextView? = null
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

    /**
     * Row views are reused: a new view stores its ViewHolder in its tag, and a recycled view takes
     * the holder back from there, so text_type is looked up once per view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.item_combo_list, parent, false)
            holder.type = convertView!!.findViewById<View>(R.id.text_type) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.type!!.text = list[position].size
        holder.type!!.isSelected = list[position].isSelect
        convertView.setOnClickListener {
            // Clearing every flag first keeps at most one size selected, and notifyDataSetChanged
            // then redraws the rows that lost it.
            for (i in 0 until list.size) {
                list[i].isSelect = false
            }
            list[position].isSelect = true
            holder.type!!.isSelected = list[position].isSelect
            notifyDataSetChanged()
            App.tempData.size = list[position].size
            EventBus.getDefault().post(MessageEvent(HttpApi.CHANGE_SIZE, list[position].commodityComboList))
        }
        return convertView

    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
