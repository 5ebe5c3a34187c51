package com.dalvanix.app.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AllCouponActivityTest : AppTest() {

    @Test
    fun browsesWithCountdownAndClaimsOnce() {
        val uid = loginAs()
        val a = open(AllCouponActivity::class.java)
        val rv = a.findViewById<ViewGroup>(R.id.recyclerview)
        fun row() = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains("满100减10") }
        idleUntil("coupons") { listOf("满100减10", "满300享9折", "运动专营店无门槛5元").all { screenText(a).contains(it) } }
        // Issue ends seven days after the server started: 167 hours and some minutes remain.
        assertEquals("167", row().findViewById<TextView>(R.id.hour).text.toString())
        row().performClick()
        idleUntilToast("领取成功")
        assertEquals(listOf("cp1"), post("discountCoupon/findMyDiscountCoupon", "regUserId" to uid).getJSONArray("result")
            .map { (it as com.alibaba.fastjson.JSONObject)["couponCode"] })
        settle()
        ShadowToast.reset()
        row().performClick()
        idleUntilToast("已领取")
        assertEquals(View.GONE, row().findViewById<View>(R.id.ll_expire).visibility)
    }
}
