/*
 * Binds a phone number to the current user through an SMS code. Asking for a code checks the
 * number, starts a 60-second TimeCount that locks the code button, and posts to GETSMS. Binding
 * checks the input again and posts number, code and the temporary regUserId to BINDPHONE behind a
 * loading dialog. onSuccess routes replies by endpoint key. A successful bind stores the returned
 * profile in preferences, opens MainActivity, calls ChatUtils.registerHX and closes this screen.
 * onDestroy cancels the timer so no tick touches the views afterwards.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.ChatUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.StatusBarUtils

import kotlinx.android.synthetic.main.activity_bind.*

class BindActivity : BaseActivity() {
    private var timer: TimeCount? = null
    // Set only from the bind reply; sendSMS and bindPhone read a local phone taken from the input
    // field, which shadows this field.
    private var phone = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_bind
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this,resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    private fun initViews() {
        iv_left.setOnClickListener(this)
        text_bind.setOnClickListener(this)
        text_getcode.setOnClickListener(this)
        clear.setOnClickListener(this)
        tv_center.text = "绑定"
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.text_bind -> {
                bindPhone()
            }
            R.id.text_getcode -> { //获取验证码
                sendSMS()
            }
            R.id.clear -> {
                edit_phone.setText("")
            }

        }
    }

    /**
     * 获取验证码
     */
    private fun sendSMS() {
        val phone = edit_phone.text.toString()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, "手机号不能为空")
            return
        }
        // An empty or badly formatted number stops here with a toast, before any timer or request
        // starts.
        if (!FormatUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showToast(this, "手机号格式不正确")
            return
        }
        // The countdown starts before the request is sent, so the button stays locked for 60 s
        // whether or not the SMS request succeeds.
        timer = TimeCount((60 * 1000).toLong(), 1000)
        timer!!.start()
        val map: MutableMap<String, Any?> = HashMap()
        map["phone"] = phone
        HttpApi.requestHttpPost(HttpApi.GETSMS, HttpApi.BASE_URL + HttpApi.GETSMS, map, this)
    }

    /**
     * 绑定
     */
    private fun bindPhone() {
        val phone = edit_phone.text.toString()
        val code = edit_code.text.toString()
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, "手机号不能为空")
            return
        }
        if (!FormatUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showToast(this, "手机号格式不正确")
            return
        }
        // The code is only checked for being empty here; whether it is correct is decided by the
        // server's reply.
        if (code.isEmpty()) {
            ToastUtils.showToast(this, "验证码错误")
            return
        }
        // The dialog stays up until a reply with code "0" or "-1" arrives; those are the only
        // branches that dismiss it.
        LoadingDialogHelper.getInstance().show(this)
        val map: MutableMap<String, Any?> = HashMap()
        map["phone"] = phone
        map["code"] = code
        // The user id comes from temporary app data, because preferences receive their pid only
        // after this bind succeeds.
        map["regUserId"] = App.getTempData().regUserId
        HttpApi.requestHttpPost(HttpApi.BINDPHONE, HttpApi.BASE_URL + HttpApi.BINDPHONE, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            val jsonObject: JSONObject = JSON.parseObject(result)
            if (whereRequest == HttpApi.GETSMS) {
                // The SMS reply's message is shown whatever its code.
                ToastUtils.showToast(this, jsonObject.getString("msg"))
            } else if (whereRequest == HttpApi.BINDPHONE) {
                when ("${jsonObject.get("code")}") {
                    "0" -> {
                        LoadingDialogHelper.getInstance().dismiss()
                        ToastUtils.showToast(this, "绑定成功")
                        //保存用户信息
                        val userJson: JSONObject = jsonObject.getJSONObject("result")
                        val id: String = userJson.getString("id")
                        val photo: String = userJson.getString("photo")
                        phone = userJson.getString("phone")
                        val nickname: String = userJson.getString("nickname")
                        //保存用户信息
                        App.getPref().pid = id
                        App.getPref().pnickname = nickname
                        App.getPref().avatar = photo
                        App.getPref().phone = phone
                        // MainActivity is opened and registerHX called only after preferences hold
                        // the new profile.
                        startActivity(MainActivity::class.java)
                        ChatUtils.registerHX()
                        finish()
                    }
                    "-1" -> {
                        LoadingDialogHelper.getInstance().dismiss()
                        ToastUtils.showToast(this, "${jsonObject.get("msg")}")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    // Declared as an inner class so its callbacks can reach this activity's text_getcode view.
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() { //计时完毕时触发
            text_getcode.text = "获取验证码"
            text_getcode.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) { //计时过程显示
            // Disabled again on every tick because setOnClickListener in initViews left the view
            // clickable.
            text_getcode.isClickable = false
            // Integer division drops the remainder: 45500 ms left shows "45s".
            text_getcode.text = (millisUntilFinished / 1000).toString() + "s"
        }
    }
}
