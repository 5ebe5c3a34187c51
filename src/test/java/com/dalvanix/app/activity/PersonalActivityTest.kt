/*
 * Tests the profile editor. The me tab opens it with the server's profile, edits to nickname, sex
 * and birthday are saved back and shown on the me tab, and saving requires an uploaded avatar and
 * a non-empty nickname. nickname drives the name editor through its activity result, and user
 * reads the profile from the server to check what was saved.
 */
package com.dalvanix.app.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.fragment.FifthFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

class PersonalActivityTest : AppTest() {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Edits the nickname as the user does: through EditTextActivity and its result. */
    private fun nickname(a: PersonalActivity, name: String) {
        a.findViewById<View>(R.id.linear_name).performClick()
        // The name editor is started for a result, and the reply is delivered with request code 1
        // and the new name in the text extra.
        val edit = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals("昵称", edit.getStringExtra("title"))
        shadowOf(a).receiveResult(edit, 1, Intent().putExtra("text", name))
    }

    private fun user(id: String) = post("user/getRegUserInfoById", "id" to id).getJSONObject("result")

    @Test
    fun editsProfileAndMeTabShowsIt() {
        val id = loginAs()
        // Sets a photo so that saving is not refused for a missing avatar; sex 1 shows up as
        // radio02 checked below.
        post("user/updateRegUserInfo", "id" to id, "nickname" to "阿明", "photo" to "/upload/a.jpg", "sex" to 1, "birthday" to "1995-03-08")
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_05).performClick()
        settle()
        val me = main.supportFragmentManager.fragments.first { it is FifthFragment }.view!!
        me.findViewById<View>(R.id.ll_update_info).performClick()
        // PersonalActivity is built from the intent the me tab started, so the test follows the
        // real navigation.
        val a = Robolectric.buildActivity(PersonalActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idleUntil("profile") { text(a, R.id.text_name) == "阿明" }
        assertEquals("1995-03-08", text(a, R.id.text_birthday))
        assertTrue(a.findViewById<RadioButton>(R.id.radio02).isChecked)

        nickname(a, "小明")
        // radio01 is saved as sex 2, as the check below expects.
        a.findViewById<View>(R.id.radio01).performClick()
        a.findViewById<View>(R.id.linear_birthday).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Each picker is moved by calling its value-change listener with the old and new values,
        // as a scroll would. The chosen year 1990, month 5 and day 20 then show as 1990-05-20.
        for ((pid, value) in listOf(R.id.picker_year to 1990, R.id.picker_month to 5, R.id.picker_day to 20)) {
            val p = picker.findViewById<NumberPicker>(pid)
            shadowOf(p).onValueChangeListener.onValueChange(p, p.value, value)
        }
        picker.findViewById<View>(R.id.date_ok).performClick()
        // The chosen date appears on screen before saving.
        assertEquals("1990-05-20", text(a, R.id.text_birthday))
        a.findViewById<View>(R.id.tv_right).performClick()
        idleUntilToast("保存成功")
        assertTrue(a.isFinishing)
        val u = user(id)
        assertEquals(listOf("小明", "2", "1990-05-20", "/upload/a.jpg"), listOf("nickname", "sex", "birthday", "photo").map { u.getString(it) })
        // After saving, the me tab that is still open must refresh to the new nickname.
        idleUntil("me tab refreshed") { me.findViewById<TextView>(R.id.text_name).text.toString() == "小明" }
    }

    @Test
    fun uploadsAvatarBeforeSaving() {
        val id = loginAs()
        val a = open(PersonalActivity::class.java)
        idleUntil("profile") { text(a, R.id.text_name) == "用户0001" }
        a.findViewById<View>(R.id.tv_right).performClick()
        // A fresh user has no photo, so saving is refused before any other check.
        assertEquals("请上传图像", ShadowToast.getTextOfLatestToast())

        a.findViewById<View>(R.id.image_icon).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // A real 2x2 PNG is written to the cache so the upload has image bytes to send.
        val png = File(a.cacheDir, "avatar.png").also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The pick result carries the file's Uri, as a gallery pick would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idleUntilToast("上传成功")

        // An empty nickname is refused even after the avatar has been uploaded.
        nickname(a, "")
        a.findViewById<View>(R.id.tv_right).performClick()
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast())
        nickname(a, "小红")
        a.findViewById<View>(R.id.tv_right).performClick()
        idleUntilToast("保存成功")
        val photo = user(id).getString("photo")
        assertTrue(photo, photo.startsWith("/upload/avatar/"))
        // The saved path is served under /shoes on the test host and must return exactly the
        // uploaded bytes.
        assertArrayEquals(png.readBytes(), URL("$host/shoes$photo").readBytes())
    }
}
