/*
 * Lists the available coupons with a checkbox inside a PopupWindow. It tracks which row is checked
 * in a position-keyed map, and every list index starts as false when the adapter is built. A tap
 * on the coupon already stored in App.tempData.couponId only shows a toast. A tap on any other
 * coupon closes the popup, stores that coupon's id and marks only its position. It then posts a
 * SELECT_COUPONS event carrying the coupon's fields and App.tempData.shopcartPos.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView
import com.dalvanix.app.R
import com.dalvanix.app.bean.AvailableCoupon
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap

class CouponsListAdapter2(private val context: Context, private val list: ArrayList<AvailableCoupon>, private val popwin: PopupWindow) : BaseAdapter() {
    private var mListener: OnItemClickListener? = null
    /**
     * The map is keyed by list position, not coupon id, and gets one entry for each index the list
     * has when the adapter is built.
     */
    private val isSelected: HashMap<Int, Boolean>

    init {
        isSelected = HashMap()
        // The map must be filled here, because getView reads isSelected[pos] with !!, which throws
        // for any position that has no entry.
        initMap()

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    inner class ViewHolder {
        //定义组件
        var text_title: TextView? = null
        var checkBox: CheckBox? = null
    }

    private fun initMap() {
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

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_coupons_list2, parent, false)
            holder.text_title = view.findViewById(R.id.text_title)
            holder.checkBox = view.findViewById<CheckBox>(R.id.checkbox)
            holder.checkBox!!.isChecked = false
            // The checkbox is made unclickable so that taps reach the row's click listener, and
            // the checkbox only reflects the map.
            holder.checkBox!!.isClickable = false
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        //显示数据
        holder.text_title!!.text = list[pos].couponsName

        //点击事件
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The chosen coupon is compared by id with the one already stored in App.tempData,
                // which covers a pick made through an earlier instance of this adapter.
                if (App.tempData.couponId == list[pos].id) {
                    ToastUtils.showToast(context, "此优惠券已用过了")
                } else {
                    // The popup is dismissed before the state changes and the event is posted, so
                    // those steps run while the list is closing.
                    popwin.dismiss()
                    App.tempData.couponId = list[pos].id
                    // Every entry is reset before the clicked position is set, so at most one
                    // position is true.
                    for (i in isSelected.keys) {
                        isSelected[i] = false
                    }
                    isSelected[pos] = true
                    notifyDataSetChanged()
                    EventBus.getDefault().post(MessageEvent(HttpApi.SELECT_COUPONS, list[pos].id, list[pos].couponsName,
                            list[pos].rewardContext.toDouble(), list[pos].rewardContextDiscount.toDouble(),
                            list[pos].reward, App.tempData.shopcartPos))
                }
            }
        })

        holder.checkBox!!.isChecked = isSelected[pos]!!

        return view
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
