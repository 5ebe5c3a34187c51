/*
 * Binds a list of AddressList entries to RecyclerView rows that show the consignee, the phone and
 * an address joined from province, city and street. Each row's default label reflects the entry's
 * state: 0 marks the entry as the default, and 1 offers to make it the default. When a listener is
 * set, taps on the row and on its edit, delete and default labels go to the matching
 * OnItemClickListener method with an index.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvanix.app.R
import com.dalvanix.app.bean.AddressList

/**
 * 收货地址列表
 */
class AddressListAdapter(private val context: Context, private val list: List<AddressList>) :
    RecyclerView.Adapter<AddressListAdapter.MyViewHolder>() {
    private var mListener: OnItemClickListener? = null

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressListAdapter.MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddressListAdapter.MyViewHolder, pos: Int) {
        val text_name = holder.itemView.findViewById(R.id.text_name) as TextView
        text_name.text = list[pos].consignee
        val text_phone = holder.itemView.findViewById(R.id.text_phone) as TextView
        text_phone.text = list[pos].phone
        val text_address = holder.itemView.findViewById(R.id.text_address) as TextView
        // The parts are joined with no separator, so province A, city B and street C show as ABC.
        text_address.text = list[pos].province + list[pos].city + list[pos].street
        // A state other than 0 or 1 leaves the default label's text and selection as the bound
        // view already had them.
        when (list[pos].state) {
            0 -> {
                val text_default = holder.itemView.findViewById(R.id.text_default) as TextView
                text_default.isSelected = true
                text_default.text = "默认地址"
            }
            1 -> {
                val text_default = holder.itemView.findViewById(R.id.text_default) as TextView
                text_default.isSelected = false
                text_default.text = "设为默认"
            }
        }
        // Listeners are attached only if one was set before this bind; a listener set later
        // reaches only rows bound after that.
        if (mListener != null) {
            // The index is read from layoutPosition at tap time, not from pos at bind time, and
            // one is subtracted, so a tap on the row at layout position 3 reports 2.
            holder.itemView.setOnClickListener { view -> mListener!!.onItemClick(view, holder.layoutPosition - 1) }
            val text_edit = holder.itemView.findViewById(R.id.text_edit) as TextView
            text_edit.setOnClickListener { view -> mListener!!.onEditClick(view, holder.layoutPosition - 1) }
            val text_delete = holder.itemView.findViewById(R.id.text_delete) as TextView
            text_delete.setOnClickListener { view -> mListener!!.onDeleteClick(view, holder.layoutPosition - 1) }
            val text_default = holder.itemView.findViewById(R.id.text_default) as TextView
            text_default.setOnClickListener { view -> mListener!!.onDefaultClick(view, holder.layoutPosition - 1) }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // 将上面的点击回调接口暴露给外层调用
    interface OnItemClickListener {
        /**
         * 收货地址点击
         */
        fun onItemClick(view: View, pos: Int)

        /**
         * 修改
         */
        fun onEditClick(view: View, pos: Int)

        /**
         * 删除
         */
        fun onDeleteClick(view: View, pos: Int)

        /**
         * 默认
         */
        fun onDefaultClick(view: View, pos: Int)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
