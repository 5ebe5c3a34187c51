/*
 * Handles login by phone number and password. Tapping text_login checks the phone number locally,
 * shows a loading dialog and posts the credentials to ACCOUNTLOGIN, together with the device IP,
 * the platform and App.pref.cid. The response arrives in onSuccess, which dismisses the dialog. On
 * code "0" it copies the user's id, nickname, photo and phone into App.pref, then opens
 * MainActivity and finishes. The other buttons clear the phone field, go back, or open
 * PasswordActivity.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.NetUtils
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_account_login.*
import java.util.HashMap

/**
 * Activity
 * 账号登录页面
 *
 */

class AccountLoginActivity : BaseActivity() {
    /**
     * Holds the phone number returned by the server after a successful login. accountLogin works
     * with its own local variable of the same name, not this field.
     */
    private var phone = ""

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    override fun initData() {}

    private fun initViews() {
        iv_left.setOnClickListener(this)
        text_login.setOnClickListener(this)
        text_register.setOnClickListener(this)
        text_password.setOnClickListener(this)
        clear.setOnClickListener(this)
        tv_center.text = "账号登录"
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
    }

    private fun accountLogin() {
        var phone = edit_phone.text.toString()
        var psw = edit_psw.text.toString()
        if (phone.length == 0) {
            ToastUtils.showToast(this, "手机号不能为空")
            return
        }
        // Both validation failures return before the loading dialog is shown, so nothing needs to
        // dismiss it. The password is sent as typed, without a local check.
        if (!FormatUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showToast(this, "手机号格式不正确")
            return
        }
        // The dialog is dismissed in onSuccess only when the response is non-empty and tagged
        // ACCOUNTLOGIN. For any other response it stays open.
        LoadingDialogHelper.getInstance().show(this)
        var params: HashMap<String, String> = HashMap()
        params.put("phone", phone)
        params.put("password", psw)
        params.put("ip", NetUtils.getIp(this))
        params.put("androidOrIos", "android")
        params.put("clientId", App.pref.cid)
        HttpApi.requestHttpPost(
            HttpApi.ACCOUNTLOGIN,
            HttpApi.BASE_URL + HttpApi.ACCOUNTLOGIN,
            params,
            this
        )
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // The tag comparison matters because responses to other requests may also arrive here.
        // Those, and empty results, are ignored.
        if (result.length > 0 && whereRequest == HttpApi.ACCOUNTLOGIN) {
            //---------------对服务器返回数据进行操作----------------------
            LoadingDialogHelper.getInstance().dismiss()
            var json = JSON.parseObject(result)
            when (json["code"].toString()) {
                "0" -> {
                    ToastUtils.showToast(this, "登录成功")
                    // From here on, this inner result object shadows the method's result string.
                    val result = json.getJSONObject("result")
                    val userId = result.getString("id")
                    val photo = result.getString("photo")
                    phone = result.getString("phone")
                    val nickname = result.getString("nickname")
                    val sex = result.getString("sex")
                    val birthday = result.getString("birthday")
                    val is_have_pw = result.getString("isHavePw")
                    // The user is saved into App.pref before MainActivity starts, so the values
                    // are already in place when it opens.
                    App.pref.pid = userId
                    App.pref.pnickname = nickname
                    App.pref.avatar = photo
                    App.pref.phone = phone
                    startActivity(MainActivity::class.java)
                    finish()
                }
                "-1" -> ToastUtils.showToast(this, json["msg"].toString())
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.text_login -> accountLogin()
            // Clears only the phone field and keeps the password.
            R.id.clear -> edit_phone.setText("")
            R.id.iv_left -> finish()
            R.id.text_password -> startActivity(PasswordActivity::class.java)
            // New accounts register by SMS code on the login screen that opened this one.
            R.id.text_register -> finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_login
    }


}
