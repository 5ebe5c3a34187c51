/*
 * Checks the two-list province and city picker. The left list holds provinces and the right list
 * the cities of the tapped province. Tapping a city finishes the picker with result code 1,
 * carrying both ids and both names as extras. picker() waits until the first province's cities
 * have loaded, so that initial load cannot land after a later tap and overwrite its cities.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.widget.ListView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AddressActivityTest : AppTest() {

    /** The picker, once the first province's cities are shown; with its province and city lists. */
    private fun picker(): Triple<AddressActivity, ListView, ListView> {
        val a = open(AddressActivity::class.java, Bundle().apply { putInt("flag", 1) })
        val cities = a.findViewById<ListView>(R.id.listView2)
        idleUntil("first province's cities") { texts(cities) == listOf("北京市") }
        return Triple(a, a.findViewById(R.id.listView1), cities)
    }

    @Test
    fun picksAProvinceThenACity() {
        val (a, provinces, cities) = picker()
        assertEquals(listOf("北京市", "上海市", "浙江省", "广东省"), texts(provinces))
        // Index 2 is 浙江省 in the order asserted just above.
        provinces.getChildAt(2).performClick()
        idleUntil("cities") { texts(cities) == listOf("杭州市", "宁波市") }
        cities.getChildAt(1).performClick()
        assertEquals(1, shadowOf(a).resultCode)
        val data = shadowOf(a).resultIntent
        assertEquals(listOf("33", "浙江省", "3302", "宁波市"), listOf("provinceId", "province", "cityId", "city").map { data.getStringExtra(it) })
        assertTrue(a.isFinishing)
    }

    @Test
    fun showsTheCitiesOfTheLastTappedProvince() {
        val (_, provinces, cities) = picker()
        provinces.getChildAt(2).performClick()
        // Two quick taps start two loads. settle lets any late response arrive, and the cities
        // shown must still belong to the last tapped province.
        provinces.getChildAt(3).performClick()
        idleUntil("cities of 广东省") { texts(cities) == listOf("广州市", "深圳市") }
        settle()
        assertEquals(listOf("广州市", "深圳市"), texts(cities))
    }
}
