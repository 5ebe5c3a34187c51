/*
 * Each option first dismisses the window and then calls the matching OnPayClick method, so the
 * caller's handler runs with the pop-up already closed. showPop returns the pop-up itself for
 * chaining. Until a listener is set, a tap only closes the window.
 */
package com.dalvanix.app.pop

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.dalvanix.app.R

/**
 * Bottom chooser of WeChat Pay or Alipay. Any choice closes it.
 */
class PayPop(activity: Activity) : PopupWindow(activity) {
    private var onPayClick: OnPayClick? = null

    interface OnPayClick {
        fun onWechatClick()
        fun onAlipayClick()
        fun onCancelClick()
    }

    init {
        val view = inflateBottom(activity, R.layout.pop_pay)
        // The listener is set after showPop, so it is read when the option is tapped.
        view.findViewById<View>(R.id.pay_wechat).setOnClickListener {
            dismiss()
            onPayClick?.onWechatClick()
        }
        view.findViewById<View>(R.id.pay_alipay).setOnClickListener {
            dismiss()
            onPayClick?.onAlipayClick()
        }
        view.findViewById<View>(R.id.pay_cancel).setOnClickListener {
            dismiss()
            onPayClick?.onCancelClick()
        }
    }

    fun showPop(anchor: View): PayPop {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        return this
    }

    fun setOnPayClick(l: OnPayClick) {
        onPayClick = l
    }
}
