/*
 * Shows the colours of a product's combos as selectable tags in an AdapterView, caching each row's
 * TextView in a ViewHolder stored on the view's tag. Each item's isSelect flag holds the
 * selection. A click on an in-stock colour clears every flag, sets the clicked one and redraws the
 * list. The same click then posts a SELECT_COMBO event on EventBus and records the chosen combo's
 * id, stock, colour and price in App.tempData. Colours whose goodsSum is 0 are drawn grey and
 * ignore clicks.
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

class ColorListAdapter(private val context: Context, private val list: List<ProductDetail.CommboBean.CommodityComboListBean>) : BaseAdapter() {
    private var mListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    /**
     * Holds the row's TextView so that a recycled view skips findViewById.
     */
    class ViewHolder {
        //定义组件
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

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // A null convertView means no view is available for reuse, so a new row is inflated and
        // its holder is stored in the tag. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_combo_list, parent, false)
            holder.type = view.findViewById(R.id.type)

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        //显示数据
        holder.type!!.text = list[pos].colour
        // The selected state comes from the item itself, so it survives row recycling and the
        // redraw done by notifyDataSetChanged.
        holder.type!!.isSelected = list[pos].isSelect

        // A colour with goodsSum 0 is drawn grey and its click listener is removed, so it can't be
        // chosen. Other colours take the layout's colour and background again.
        if (list[pos].goodsSum == 0) {
            holder.type!!.setTextColor(context.resources.getColor(R.color.gray7))
            holder.type!!.background = context.resources.getDrawable(R.drawable.view_bg_shape7)
            view.setOnClickListener(null)
        } else {
            holder.type!!.setTextColor(context.resources.getColorStateList(R.color.text_combo))
            holder.type!!.background = context.resources.getDrawable(R.drawable.bg_combo)
            //点击事件
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Every flag is cleared before the clicked one is set, so at most one colour
                    // stays selected.
                    for (i in list.indices) list[i].isSelect = false
                    list[pos].isSelect = true
                    holder.type!!.isSelected = list[pos].isSelect
                    notifyDataSetChanged()
                    // With EventBus's default posting mode, subscribers on this thread run before
                    // the App.tempData fields below are written. They should therefore read the
                    // id, stock and price from the event.
                    EventBus.getDefault().post(MessageEvent(HttpApi.SELECT_COMBO, list[pos].id, list[pos].goodsSum, list[pos].price))
                    App.tempData.comboId = list[pos].id
                    App.tempData.comboStock = list[pos].goodsSum
                    App.tempData.color = list[pos].colour
                    App.tempData.price = list[pos].price
                }
            })
        }


        return view
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
