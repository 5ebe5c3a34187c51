/*
 * Tests the store locator. located() opens it and grants both location permissions if the screen
 * asked for them. It then taps image_switch, after which the nearest stores load. Map markers and
 * list rows show the same stores, so a keyword search narrows both. Navigating opens an installed
 * map app by URI; with no map app installed, the screen toasts and finishes.
 */
package com.dalvanix.app.activity

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LocationActivityTest : AppTest() {
    private fun located(): LocationActivity {
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val a = open(LocationActivity::class.java)
        // If no permission request was recorded, nothing is replayed. Otherwise the result is
        // delivered with request code 2 and both results 0, meaning granted.
        if (shadowOf(a).lastRequestedPermission != null) {
            assertEquals(perms.toList(), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
            shadowOf(a.application).grantPermissions(*perms)
            a.onRequestPermissionsResult(2, perms, intArrayOf(0, 0))
        }
        a.findViewById<View>(R.id.image_switch).performClick()
        idleUntil("nearest store") { screenText(a).contains("王府井店") }
        return a
    }

    private fun row(a: LocationActivity, title: String): View {
        val found = ArrayList<View>()
        a.findViewById<View>(R.id.recyclerview).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        var v = found[0]
        // Climbs from the matched text view to the RecyclerView's direct child, which is the row
        // that handles clicks. found[0] throws if no view carries the title.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    @Test
    fun findsNearbyStoresAndSearchesByKeyword() {
        val a = located()
        // The map holds eight children for all stores, and three once the search for 朝阳 is done.
        assertEquals(8, a.findViewById<ViewGroup>(R.id.mMapView).childCount)
        val edit = a.findViewById<EditText>(R.id.edit_keyword)
        edit.setText("朝阳")
        // The Enter key runs the search. Emptying the field later brings back all stores without
        // pressing Enter.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idleUntil("chaoyang stores") { screenText(a).contains("国贸店") && !screenText(a).contains("王府井店") }
        assertEquals(3, a.findViewById<ViewGroup>(R.id.mMapView).childCount)
        edit.setText("")
        idleUntil("all stores") { screenText(a).contains("王府井店") }
    }

    @Test
    fun navigatesToStoreInMapApp() {
        val a = located()
        row(a, "王府井店").performClick()
        assertEquals("请安装高德或百度地图或腾讯地图", ShadowToast.getTextOfLatestToast())
        // With no map app the screen finishes, so a second one is opened after the package is
        // added.
        assertTrue(a.isFinishing)
        shadowOf(a.packageManager).addPackage("com.baidu.BaiduMap")
        val b = located()
        // Tapping a marker selects its store, and text_nav opens it in the map app with the
        // store's coordinates and name in the URI.
        b.findViewById<ViewGroup>(R.id.mMapView).getChildAt(0).performClick()
        b.findViewById<View>(R.id.text_nav).performClick()
        assertTrue(shadowOf(b).nextStartedActivity.dataString!!.startsWith("baidumap://map/marker?location=39.9155,116.417&title=王府井店"))
        row(b, "西单店").performClick()
        assertTrue(shadowOf(b).nextStartedActivity.dataString!!.startsWith("baidumap://map/marker?location=39.913,116.3802&title=西单店"))
    }
}
