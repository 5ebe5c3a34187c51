/*
 * Phone-number login screen that offers two sign-in paths: an SMS verification code, or a WeChat
 * authorization followed by a server-side login. Every server call goes through
 * HttpApi.requestHttpPost with a request tag as the first argument. That tag comes back as
 * whereRequest in onSuccess, which is the only place responses are handled. The loading dialog is
 * shown before each login request and dismissed only in onSuccess. A successful login writes the
 * user's id, nickname, avatar and phone into App.pref, then opens MainActivity and closes this
 * screen.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.ChatUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.NetUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class LoginActivity : BaseActivity() {

    /**
     * Holds the most recently started resend countdown so that onDestroy can cancel it.
     */
    private var timer: TimeCount? = null
    /**
     * Filled with the openid from the WeChat authorization result and then sent as wechatAccount.
     */
    private var openid = ""

    override fun getLayoutId() = R.layout.activity_login

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.text_login).setOnClickListener(this)
        findViewById<TextView>(R.id.text_getcode).setOnClickListener(this)
        findViewById<TextView>(R.id.text_account).setOnClickListener(this)
        findViewById<TextView>(R.id.text_wechat).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear).setOnClickListener(this)
        findViewById<TextView>(R.id.text_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_center).setText("登录")
    }

    /**
     * Routes every click registered in initViews by view id; ids that are not listed do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }

            R.id.text_getcode -> {
                sendSMS()
            }

            R.id.text_login -> {
                codeLogin()
            }

            R.id.text_account -> {
                startActivity(AccountLoginActivity::class.java)
            }

            R.id.clear -> {
                findViewById<EditText>(R.id.edit_phone).setText("")
            }

            R.id.text_protocol -> {
                startActivity(ProtocolActivity::class.java)
            }

            R.id.text_wechat -> {
                // WeChat authorization is only attempted when the client is installed; otherwise
                // the user just sees a toast.
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)){
                    thirdPlatform(SHARE_MEDIA.WEIXIN)
                } else {
                    ToastUtils.showToast(this, "您还没有安装微信呢")
                }

            }
        }
    }

    /**
     * Checks the phone number, starts the 60-second resend countdown, then asks the server to send
     * the code.
     */
    private fun sendSMS() {
        val edtPhone = findViewById<EditText>(R.id.edit_phone)
        val phone = edtPhone.text.toString()
        if (phone.length == 0) {
            ToastUtils.showToast(this, "手机号不能为空")
            return
        }
        if (!FormatUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showToast(this, "手机号格式不正确")
            return
        }
        // The countdown starts before and independently of the request, so the button stays locked
        // for the full minute even if sending the SMS fails.
        timer = TimeCount(60000, 1000)
        timer!!.start()
        val params = HashMap<String, String>()
        params["phone"] = phone
        HttpApi.requestHttpPost(HttpApi.GETSMS, HttpApi.BASE_URL + HttpApi.GETSMS, params, this)

    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching this activity's views after it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Declared inner so its callbacks can reach the activity's findViewById.
     */
    inner class TimeCount : CountDownTimer {

        constructor(millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval)

        override fun onFinish() { // 计时完毕时触发
            findViewById<TextView>(R.id.text_getcode).text = "获取验证码"
            findViewById<TextView>(R.id.text_getcode).isClickable = true
        }

        /**
         * Shows whole seconds left using integer division, for example 42700 ms becomes "42s", and
         * keeps the button unclickable while the countdown runs.
         */
        override fun onTick(millisUntilFinished: Long) { // 计时过程显示
            findViewById<TextView>(R.id.text_getcode).isClickable = false
            findViewById<TextView>(R.id.text_getcode).text = (millisUntilFinished / 1000).toString() + "s"
        }

    }

    /**
     * Validates in order (empty phone, phone format, empty code); the first failing check shows a
     * toast and stops before any request is made.
     */
    private fun codeLogin() {
        val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
        val code = findViewById<EditText>(R.id.edit_code).text.toString()

        if (phone.length == 0) {
            ToastUtils.showToast(this, "手机号不能为空")
            return
        }
        if (!FormatUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showToast(this, "手机号格式不正确")
            return
        }
        if (code.isEmpty()) {
            ToastUtils.showToast(this, "验证码错误")
            return
        }

        LoadingDialogHelper.getInstance().show(this)

        var params = HashMap<String, String>()
        params["phone"] = phone
        params["code"] = code
        params["ip"] = NetUtils.getIp(this)
        params["androidOrIos"] = "android"
        // The client id is read from preferences and sent with the login request.
        params["clientId"] = App.pref.cid
        HttpApi.requestHttpPost(HttpApi.CODELOGIN, HttpApi.BASE_URL + HttpApi.CODELOGIN, params, this)

    }

    /**
     * Sends the WeChat identity and profile to the server. The reply arrives in onSuccess under
     * the WECHATLOGIN tag.
     */
    private fun wechatLogin(identifier: String, name: String, phoUrl: String) {
        LoadingDialogHelper.getInstance().show(this)
        var params = HashMap<String, String>()
        params["wechatAccount"] = identifier
        params["ip"] = NetUtils.getIp(this)
        params["androidOrIos"] = "Android"
        params["clientId"] = App.pref.cid
        params["nickname"] = name
        params["weChatPhoto"] = phoUrl
        HttpApi.requestHttpPost(HttpApi.WECHATLOGIN, HttpApi.BASE_URL + HttpApi.WECHATLOGIN, params, this)

    }

    /**
     * An empty result is ignored, so any loading dialog that was shown stays on screen.
     */
    override fun onSuccess(result: String, whereRequest: String) {
        if (result.length > 0) {
            val response = JSON.parseObject(result)
            // For the SMS request the server message is shown whatever its code is.
            if (whereRequest == HttpApi.GETSMS) {
                ToastUtils.showToast(this, response.getString("msg"))
            } else if (whereRequest == HttpApi.CODELOGIN) {
                // The code is compared as text. A numeric 0 and a string "0" both match, and a
                // missing code becomes "null", which falls through to the error branch.
                when (response["code"].toString()) {
                    "0" -> {
                        LoadingDialogHelper.getInstance().dismiss()
                        ToastUtils.showToast(this, "登录成功")

                        val data = response.getJSONObject("result")
                        val id = data.getString("id")
                        val photo = data.getString("photo")
                        val phone = data.getString("phone")
                        val nickname = data.getString("nickname")
                        val sex = data.getString("sex")
                        val birthday = data.getString("birthday")
                        val isHavePw = data.getString("isHavePw")

                        // These preference values are what identify the logged-in user once the
                        // app has left this screen.
                        App.pref.pid = id;
                        App.pref.pnickname = nickname
                        App.pref.avatar = photo
                        App.pref.phone = phone
                        startActivity(MainActivity::class.java)
                        finish()

                        // finish only schedules closing the activity, so the chat registration
                        // still runs afterwards in this same call.
                        ChatUtils.registerHX()

                    }
                    else -> {
                        LoadingDialogHelper.getInstance().dismiss()
                        ToastUtils.showToast(this, response.getString("msg"))
                    }
                }
            } else if (whereRequest == HttpApi.WECHATLOGIN) {    //微信登录

                when (response["code"].toString()) {
                    "0" -> {
                        LoadingDialogHelper.getInstance().dismiss()
                        ToastUtils.showToast(this, "登录成功")
                        val data = response.getJSONObject("result")
                        val phone = data.getString("phone")
                        val id = data.getString("id")
                        // The id is stored before the phone check, so it is kept whether or not a
                        // phone number is bound.
                        App.tempData.regUserId = id;
                        // An empty phone means the WeChat account has no bound number, so the user
                        // is sent to bind one instead of to MainActivity.
                        if (phone.length == 0) {   //未绑定手机号
                            startActivity(BindActivity::class.java)
                        } else {
                            val photo = data.getString("photo")
                            val nickname = data.getString("nickname")

                            App.pref.pid = id;
                            App.pref.pnickname = nickname
                            App.pref.avatar = photo
                            App.pref.phone = phone
                            startActivity(MainActivity::class.java)
                        }
                        // This screen closes in both the bind case and the main-screen case.
                        finish()
                    }
                    else -> {
                        LoadingDialogHelper.getInstance().dismiss()
                        ToastUtils.showToast(this, response.getString("msg"))
                    }
                }
            }

        }
    }

    //第三方登录
    private fun thirdPlatform(share_media: SHARE_MEDIA) {
        // Any stored WeChat authorization is cleared first, so the following request goes through
        // authorization again.
        if (share_media == SHARE_MEDIA.WEIXIN) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null)
        }

        // The result comes back asynchronously through this listener; only the WeChat case leads
        // to a server login.
        UMShareAPI.get(this).getPlatformInfo(this, share_media, object : UMAuthListener {
            override fun onStart(share_media: SHARE_MEDIA) {
            }

            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                when (share_media) {
                    SHARE_MEDIA.WEIXIN -> {
                        // The !! operators throw if the platform result lacks any of these keys.
                        openid = map["openid"]!! //第三方平台的用户id标志
                        val nickname = map["screen_name"]!!//用户昵称
                        val phoUrl = map["profile_image_url"]!! // 用户头像
                        // The WeChat avatar is saved before the server replies, so it is kept even
                        // if the login then fails.
                        App.pref.wechatavatar = phoUrl
                        wechatLogin(openid, nickname, phoUrl)    //微信登录
                    }
                    else -> {
                    }
                }
            }

            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
                ToastUtils.showToast(this@LoginActivity, "授权失败")
            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
                ToastUtils.showToast(this@LoginActivity, "用户取消")
            }
        })

    }



    /**
     * Forwarding the result is what lets UMShareAPI finish authorization and invoke the listener
     * passed to getPlatformInfo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

}
