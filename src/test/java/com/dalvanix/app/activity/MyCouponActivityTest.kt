/*
 * Checks the my-coupons list. The user receives two coupons through the server, and the screen
 * must show each one as a row whose texts are its title and its start--end date range. The info
 * icon must open an instructions dialog, and its button must close it.
 */
package com.dalvanix.app.activity

import android.view.View
import android.view.ViewGroup
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

class MyCouponActivityTest : AppTest() {

    @Test
    fun listsMyCouponsAndShowsTheirInstructions() {
        val uid = loginAs()
        for (c in listOf("cp1", "cp2")) post("discountCoupon/receiveCoupon", "regUserId" to uid, "discountCouponId" to c)
        // Index 1 of the server's list is taken to be the 满300享9折 coupon. Its start and end times,
        // in milliseconds, give the expected row text in the form yyyy-MM-dd--yyyy-MM-dd.
        val mine = post("discountCoupon/findMyDiscountCoupon", "regUserId" to uid).getJSONArray("result").getJSONObject(1)
        val day = SimpleDateFormat("yyyy-MM-dd")
        val a = open(MyCouponActivity::class.java)
        val rv = a.findViewById<ViewGroup>(R.id.recyclerview)
        idleUntil("coupons") { screenText(a).contains("满300享9折") }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains("满300享9折") }
        assertEquals(listOf("满300享9折", day.format(Date(mine.getLongValue("startDate"))) + "--" + day.format(Date(mine.getLongValue("endDate")))), texts(row))
        // Rows with no text are left out of the count, so only the two coupon rows are counted.
        assertEquals(2, (0 until rv.childCount).count { texts(rv.getChildAt(it)).isNotEmpty() })
        row.findViewById<View>(R.id.image_intro).performClick()
        idleUntil("instructions") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("订单满300元享9折，全场通用", "知道了"), texts(dialog.window!!.decorView))
        // Tapping 知道了 must dismiss the dialog.
        dialog.findViewById<View>(R.id.text_ok).performClick()
        idleUntil("closed") { !dialog.isShowing }
        assertFalse(dialog.isShowing)
    }
}
