/*
 * Checks the sign-in screen's three labels before and after a daily sign-in. Points read from
 * user/findRegUserIntegralList must rise by 5 once and not again on a repeat tap.
 */
package com.dalvanix.app.activity

import android.view.View
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test

class SignActivityTest : AppTest() {

    private fun shown(a: SignActivity) = listOf(R.id.text_sign, R.id.text_days, R.id.text_score).map { a.findViewById<TextView>(it).text.toString() }

    private fun points(uid: String) = post("user/findRegUserIntegralList", "regUserId" to uid).getJSONObject("result").getIntValue("totalIntegral")

    @Test
    fun showsTodaysStateAndStreak() {
        // Signing in through the server before the screen opens makes it show the signed state and
        // a one-day streak straight away.
        post("user/attendance", "regUserId" to loginAs())
        val a = open(SignActivity::class.java)
        idleUntil("sign info") { shown(a) == listOf("已签到", "连续1天", "今日获得5积分") }
    }

    @Test
    fun signsInOnceADayForPoints() {
        val uid = loginAs()
        val a = open(SignActivity::class.java)
        idleUntil("sign info") { shown(a) == listOf("签到", "开始签到吧", "今日获得5积分") }
        a.findViewById<View>(R.id.rl_sign).performClick()
        idleUntil("signed") { shown(a) == listOf("已签到", "连续1天", "今日获得5积分") }
        assertEquals(5, points(uid))
        // A second tap on the same day is refused with a toast, and the total stays at 5.
        a.findViewById<View>(R.id.rl_sign).performClick()
        idleUntilToast("今天已经签到过了")
        assertEquals(5, points(uid))
    }
}
