/*
 * Gives every Robolectric test the same start: the shop server running on the port of the host
 * URL, emptied, with the app's static state wiped. The helpers then drive the app as a user would:
 * they open activities from Intents, run the main looper until server replies show on screen, and
 * read and tap visible text. post, addAddress and loginAs set up data on the server directly over
 * HTTP, bypassing the screens.
 */
package com.dalvanix.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.globle.App
import com.dalvanix.app.help.LoadingDialogHelper
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration

/** Base of the app's tests: the stand-in shop server behind HttpApi's setting, fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Read from the JVM's system properties; if the property is missing, creating the test class
     * fails on the null.
     */
    val host: String = System.getProperty("dalvanix.host")

    @Before
    fun startServer() {
        // Only the port of host is used here. reset runs before each test, so no server data
        // carries over between tests.
        ShopServer.start(URI(host).port)
        ShopServer.reset()
        // The app keeps its Preference, screen-to-screen data, loading dialog and EventBus in statics, which outlive each test's Application.
        App.pref.edit.clear().commit()
        // Nulling these statics makes their owners build new instances on next use.
        // EventBus.getDefault in particular then creates a fresh bus, which drops subscribers left
        // by earlier tests.
        App::class.java.getDeclaredField("appTempData").apply { isAccessible = true }.set(null, null)
        LoadingDialogHelper::class.java.getDeclaredField("dialog").apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Starts an activity as the app does, from an Intent with the caller's extras. */
    fun <T : Activity> open(cls: Class<T>, extras: Bundle? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        if (extras != null) intent.putExtras(extras)
        // setup() takes the activity through create, start and resume, and returns it visible.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper (server replies arrive on it) until the condition holds, or fails after a while. */
    fun idleUntil(what: String = "condition", cond: () -> Boolean) {
        // Runs up to 300 rounds, each advancing the looper's clock by 50 ms and then sleeping 20
        // ms of real time so the server's reply can arrive from its own thread. That allows about
        // 15 s of looper time and 6 s of real waiting.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets pending server replies arrive when nothing visible is awaited. */
    fun settle() {
        // Always a fixed 20 rounds, about 1 s of looper time and 200 ms of real time, with no
        // condition to stop early.
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The Alipay SDK answers 5000 (重复请求, not paid) to a pay within 3 s of its last one. Holding that guard keeps it
     *  off the network and out of its web cashier, which nothing answers in this host. */
    fun alipayAnswersUnpaid() = Class.forName("com.alipay.sdk.m.u.b").getDeclaredField("b")
        .apply { isAccessible = true }.setLong(null, SystemClock.elapsedRealtime() + 60_000)

    fun idleUntilToast(text: String) = idleUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** The item of a list (RecyclerView, ListView…) that shows the text. */
    fun listItem(list: View, text: String): View =
        (list as ViewGroup).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }.first { texts(it).contains(text) }

    /** Taps the text as the user does: the nearest view that handles the click, or the list item that holds it. */
    fun tap(root: View, text: String) {
        // findViewsWithText also matches views whose text only contains the string, ignoring case,
        // so the exact match is picked next; if none matches, first throws NoSuchElementException.
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        var v = found.first { (it as TextView).text == text }
        // Climbs from the text to the first view with a click listener, or stops at the list's
        // direct child, whose click the list routes to its item handler.
        while (!v.hasOnClickListeners() && v.parent !is AdapterView<*> && v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
    }

    /** Every visible text under a view, as the user reads the screen. */
    fun texts(v: View): List<String> = when {
        // Hidden views and everything under them are skipped. TextView also covers its subclasses,
        // such as buttons and edit fields.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenText(a: Activity) = texts(a.window.decorView).joinToString("|")

    /** A POST of a JSON body to the stand-in server, as HttpApi sends it. */
    fun post(endpoint: String, vararg params: Pair<String, Any>): JSONObject {
        val c = URL("$host/shoes/api/$endpoint").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(JSON.toJSONString(mapOf(*params)).toByteArray()) }
        // A reply with an error status makes inputStream throw, so a failed setup call fails the
        // test here.
        return JSON.parseObject(c.inputStream.use { String(it.readBytes()) })
    }

    /** Adds 张三's default address for the user on the server, as the address screen does, and returns its id. */
    fun addAddress(uid: String): String {
        post("address/addAddress", "regUserId" to uid, "consignee" to "张三", "phone" to "13800000001", "provinceId" to "33",
            "cityId" to "3301", "street" to "文三路1号", "state" to 0)
        // Takes the first address in the list, so it returns the new one only when the user had
        // none before.
        return post("address/getAddress", "regUserId" to uid).getJSONArray("list").getJSONObject(0).getString("id")
    }

    /** Registers the phone on the server by SMS code and stores its id as the app's logged-in user. */
    fun loginAs(phone: String = "13800000001"): String {
        post("message/judjment", "phone" to phone)
        // The code is read back from the server rather than received by SMS; the !! fails if no
        // code was recorded for that phone.
        val id = post("user/phoneLoginByCode", "phone" to phone, "code" to ShopServer.lastSmsCode(phone)!!)
            .getJSONObject("result").getString("id")
        App.pref.pid = id
        App.pref.phone = phone
        return id
    }
}
