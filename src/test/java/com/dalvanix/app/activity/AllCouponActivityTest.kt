/*
 * Checks the coupon centre. Rows count down to each coupon's issue end, and tapping a row claims
 * that coupon only once. The second test reads the activity's couponList by reflection and binds
 * one view holder to different positions by hand. It then advances the main looper's clock, so
 * that a recycled row is shown to count down only for the coupon it is currently bound to.
 */
package com.dalvanix.app.activity

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.bean.CouponList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class AllCouponActivityTest : AppTest() {

    @Test
    fun browsesWithCountdownAndClaimsOnce() {
        val uid = loginAs()
        val a = open(AllCouponActivity::class.java)
        val rv = a.findViewById<ViewGroup>(R.id.recyclerview)
        // The row is looked up afresh on every call, because the list may rebuild its rows after a
        // claim.
        fun row() = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains("满100减10") }
        idleUntil("coupons") { listOf("满100减10", "满300享9折", "运动专营店无门槛5元").all { screenText(a).contains(it) } }
        // Issue ends seven days after the server started: 167 hours and some minutes remain.
        assertEquals("167", row().findViewById<TextView>(R.id.hour).text.toString())
        row().performClick()
        idleUntilToast("领取成功")
        // The server holds cp1 just once for this user.
        assertEquals(listOf("cp1"), post("discountCoupon/findMyDiscountCoupon", "regUserId" to uid).getJSONArray("result")
            .map { (it as com.alibaba.fastjson.JSONObject)["couponCode"] })
        settle()
        ShadowToast.reset()
        row().performClick()
        idleUntilToast("已领取")
        // After the second tap, ll_expire is still hidden on the claimed row.
        assertEquals(View.GONE, row().findViewById<View>(R.id.ll_expire).visibility)
    }

    @Test
    fun reboundRowCountsDownOnlyItsOwnCoupon() {
        loginAs()
        val a = open(AllCouponActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil("coupons") { listOf("满100减10", "满300享9折").all { screenText(a).contains(it) } }
        @Suppress("UNCHECKED_CAST")
        val coupons = AllCouponActivity::class.java.getDeclaredField("couponList").apply { isAccessible = true }.get(a) as List<CouponList>
        val (p1, p2) = listOf("满100减10", "满300享9折").map { rv.getChildAdapterPosition(listItem(rv, it)) }
        // The list index is p2 - 1, so the adapter has one row in front of the coupons. Moving
        // this coupon's end a minute ahead makes it expire while the clock runs.
        coupons[p2 - 1].endIssueDate = System.currentTimeMillis() + 60_000
        // One row bound to 满100减10, then rebound to 满300享9折, which ends within the minute, and back again.
        val h = rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(p1))
        fun shown(id: Int) = h.itemView.findViewById<View>(id).visibility
        fun hour() = h.itemView.findViewById<TextView>(R.id.hour).text.toString()
        rv.adapter!!.bindViewHolder(h, p1)
        // The holder is bound to p1 and then to p2. After two minutes, p2's coupon has ended, so
        // the holder must show the expired layout with hour 00, and p1's earlier countdown must
        // not write over it.
        rv.adapter!!.bindViewHolder(h, p2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(listOf(View.GONE, View.VISIBLE, "00"), listOf(shown(R.id.ll_countdown), shown(R.id.ll_expire), hour()))
        // Binding back to p1 must restore that coupon's countdown, reading 167 hours after one
        // tick.
        rv.adapter!!.bindViewHolder(h, p1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(View.VISIBLE, View.GONE, "167"), listOf(shown(R.id.ll_countdown), shown(R.id.ll_expire), hour()))
    }
}
