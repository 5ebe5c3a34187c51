package com.dalvanix.app.adapter

import android.content.Context
import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvanix.app.R
import com.dalvanix.app.bean.CouponList
import com.dalvanix.app.utils.TimeUtils

/**
 * 全部优惠券
 */
class AllCouponAdapter(private val context: Context, private val list: List<CouponList>) :
    RecyclerView.Adapter<AllCouponAdapter.MyViewHolder>() {
    private var timer: TimeCount? = null
    private var mListener: OnItemClickListener? = null

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllCouponAdapter.MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_all_coupon_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: AllCouponAdapter.MyViewHolder, pos: Int) {
        val text_title = holder.itemView.findViewById(R.id.text_title) as TextView
        text_title.text = list[pos].couponsName

        // Each bind cancels the row's earlier timer (kept in the row's tag) and starts a new one;
        // its remaining time is endIssueDate minus now, in milliseconds. For example, an end 90 000 ms
        // away ticks about every 1000 ms, about 90 times. If the result is zero or negative,
        // CountDownTimer calls onFinish right away. The row starts as a countdown again, as a
        // recycled row may show an expired coupon.
        (holder.itemView.tag as TimeCount?)?.cancel()
        holder.itemView.findViewById<LinearLayout>(R.id.ll_countdown).visibility = View.VISIBLE
        holder.itemView.findViewById<LinearLayout>(R.id.ll_expire).visibility = View.GONE
        timer = TimeCount(list[pos].endIssueDate - System.currentTimeMillis(), 1000, holder)
        holder.itemView.tag = timer
        timer!!.start()

        if (mListener != null) {
            holder.itemView.setOnClickListener { view -> mListener!!.onItemClick(view, holder.layoutPosition) }
        }

    }

    //倒计时
    class TimeCount(millisInFuture: Long, countDownInterval: Long, var holder: MyViewHolder) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Hides the countdown, shows the expired layout and removes the row's click handler.
         */
        override fun onFinish() {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_countdown).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_expire).visibility = View.VISIBLE
            holder.itemView.setOnClickListener(null)
        }

        override fun onTick(millisUntilFinished: Long) {
            val timeString = TimeUtils.formatLongToTimeStr(millisUntilFinished / 1000)
            // Trailing empty fields are dropped. Only the first three fields are shown, as hour,
            // minute and second. If there are fewer than three, the remaining TextViews keep their
            // old text.
            val time = timeString.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in time.indices) {
                if (i == 0) {
                    holder.itemView.findViewById<TextView>(R.id.hour).text = time[0]
                }
                if (i == 1) {
                    holder.itemView.findViewById<TextView>(R.id.minute).text = time[1]
                }
                if (i == 2) {
                    holder.itemView.findViewById<TextView>(R.id.second).text = time[2]

                }
            }
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    // 将上面的点击回调接口暴露给外层调用
    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }
}
