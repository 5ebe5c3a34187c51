/*
 * Checks that the invite screen lists the coupons the user has claimed. Each share button must
 * toast when its app is not installed, which is the case under Robolectric.
 */
package com.dalvanix.app.activity

import android.view.View
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class InviteActivityTest : AppTest() {

    @Test
    fun listsMyCoupons() {
        val uid = loginAs()
        post("discountCoupon/receiveCoupon", "regUserId" to uid, "discountCouponId" to "cp3")
        val a = open(InviteActivity::class.java)
        idleUntil("coupons") { screenText(a).contains("运动专营店无门槛5元") }
    }

    @Test
    fun shareButtonsSayWhenTheAppIsMissing() {
        loginAs()
        val a = open(InviteActivity::class.java)
        for ((id, toast) in listOf(R.id.share_01 to "没有安装微信", R.id.share_02 to "没有安装微信", R.id.share_03 to "没有安装QQ")) {
            // Toasts are cleared before each click, so a matching toast from the previous button
            // cannot pass this check.
            ShadowToast.reset()
            a.findViewById<View>(id).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }
}
