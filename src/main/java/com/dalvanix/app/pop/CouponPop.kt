/*
 * Builds its list in init and hands itself to the adapter, so a pick inside the list can close the
 * window. showPop places the pop-up at the bottom of the anchor's window, and uses the activity's
 * decor view when the anchor is null.
 */
package com.dalvanix.app.pop

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.ListView
import android.widget.PopupWindow
import com.dalvanix.app.R
import com.dalvanix.app.adapter.CouponsListAdapter2
import com.dalvanix.app.bean.AvailableCoupon

/**
 * Bottom list of usable coupons. Picking one is handled by CouponsListAdapter2, which closes this.
 */
class CouponPop(private val activity: Activity, list: ArrayList<AvailableCoupon>) : PopupWindow(activity) {

    init {
        val view = inflateBottom(activity, R.layout.pop_coupon)
        view.findViewById<ListView>(R.id.coupon_list).adapter = CouponsListAdapter2(activity, list, this)
    }

    fun showPop(anchor: View?) {
        showAtLocation(anchor ?: activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }
}
