/*
 * Lets the user change their password. initView colours the status bar, adds the activity to
 * AppManager and wires the title bar. A click on text_update runs updatePassword, which checks the
 * three fields and posts the old password, the new password and the stored pid, with this activity
 * as the callback. The server reply comes back through onSuccess, matched by the same
 * UPDATEPASSWORD tag: code "0" shows the message and closes the screen, and code "-1" only shows
 * the message.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils

/**
 * 修改密码
 */
class UpdatePasswordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_update_password

    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    private fun initViews() {

        val ivLeft: ImageView = findViewById(R.id.iv_left)
        // Both clickable views use this activity as their listener, so onClick below routes them
        // by view id.
        ivLeft.setOnClickListener(this)
        val textUpdate: TextView = findViewById(R.id.text_update)
        textUpdate.setOnClickListener(this)
        val tvCenter: TextView = findViewById(R.id.tv_center)
        tvCenter.setText("修改密码")
        ivLeft.setVisibility(View.VISIBLE)
        ivLeft.setImageResource(R.mipmap.left_arrow_g)
    }

    private fun updatePassword() {
        val oldPassword = findViewById<EditText>(R.id.edit_old).text.toString()
        val newPassword = findViewById<EditText>(R.id.edit_new).text.toString()
        val confirmPassword = findViewById<EditText>(R.id.edit_again).text.toString()
        // The checks run in order, and the first one that fails shows a toast and returns before
        // any request is sent. Example: old "a", new "b", confirm "c" passes the first two checks
        // and stops at the mismatch check.
        if (oldPassword.length == 0) {
            ToastUtils.showToast(this, "请输入旧密码")
            return
        }
        if (newPassword.length == 0) {
            ToastUtils.showToast(this, "请输入新密码")
            return
        }
        // This is a plain string comparison, so a non-empty new password with an empty confirm
        // field fails here.
        if (newPassword != confirmPassword) {
            ToastUtils.showToast(this, "新密码不一致")
            return
        }
        var map = HashMap<String, String>()
        map["password"] = oldPassword
        map["newPassword"] = newPassword
        // The !! throws if App.pref is null, before any request goes out.
        map["id"] = App.pref!!.pid
        // The first argument is the tag that returns as whereRequest, which lets onSuccess pick
        // out this reply.
        HttpApi.requestHttpPost(HttpApi.UPDATEPASSWORD, HttpApi.BASE_URL + HttpApi.UPDATEPASSWORD, map, this)
    }

    // 重写父类的方法, 处理从服务器拿到的值
    override fun onSuccess(result: String, whereRequest: String) {
        // Empty results and replies for other tags are ignored. A missing "code" becomes the
        // string "null" through Kotlin's nullable toString, and like any code other than "0" or
        // "-1", it shows nothing.
        if (result.length > 0 && whereRequest == HttpApi.UPDATEPASSWORD) {
            var json = JSON.parseObject(result)
            when (json.get("code").toString()) {
                "0" -> {
                    ToastUtils.showToast(this, json.get("msg").toString())
                    // The screen closes only on code "0", so after "-1" the user can edit the
                    // fields and retry.
                    finish()
                }
                "-1" -> {
                    ToastUtils.showToast(this, json.get("msg").toString())
                }
            }
        }
    }

    // 点击事件
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.text_update ->
                updatePassword()

        }
    }
}
