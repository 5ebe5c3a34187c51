/*
 * Resets a forgotten password with two server calls: one requests an SMS code for a phone number,
 * and the other submits the phone, the code and the new password. Clicks route through onClick to
 * sendSMS or forgetPassword. check copies the form into the phone, code, new and again fields that
 * forgetPassword then sends, so it must run first. Replies come back into onSuccess keyed by the
 * HttpApi tag, and a TimeCount countdown keeps the get-code button unclickable for 60 seconds
 * after each send.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_password.*

class PasswordActivity :BaseActivity(){
    override fun initData() {
    }


    // These are snapshots of the form filled only by check(), and they stay empty until the first
    // submit.
    private var phone=""
    private var code=""
    private var new=""
    private var again=""
    // A new one is created on each send; the button stays unclickable while it runs, so normally
    // only one is live.
    private var timer:TimeCount? =null

    override fun getLayoutId()=R.layout.activity_password

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_left-> finish()
            R.id.text_getcode-> sendSMS()
            R.id.text_next-> forgetPassword()
        }
    }

    private fun initViews() {
        tv_center.text="忘记密码"
        iv_left.setOnClickListener(this)
        text_next.setOnClickListener(this)
        text_getcode.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)

    }



    // Validates the phone with the same two rules as check, then starts the countdown before
    // posting, so the button locks whatever the request's outcome.
    private fun sendSMS() {
        val phoneNumber = edit_phone.text.toString()
        if (phoneNumber.isEmpty()) {
            ToastUtils.showToast(this,"手机号不能为空")
            return
        } else {
            val isPhone = FormatUtils.isChinaPhoneLegal(phoneNumber)
            if (!isPhone) {
                ToastUtils.showToast(this,"手机号格式不正确")
                return
            }
        }
        timer = TimeCount(60000, 1000)
        timer!!.start()
        val params = HashMap<String, Any>()
        params["phone"] = phoneNumber
        HttpApi.requestHttpPost(HttpApi.GETSMS, HttpApi.BASE_URL + HttpApi.GETSMS, params, this)
    }


    private fun forgetPassword() {
        if (!check()) return
        var params= HashMap<String,Any>()
        params["phone"]=phone
        params["code"]=code
        params["password"]=new
        HttpApi.requestHttpPost(HttpApi.FORGETPASSWORD,HttpApi.BASE_URL + HttpApi.FORGETPASSWORD,params,this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            var json: JSONObject = JSON.parseObject(result)
            // The SMS reply's msg is shown whatever its code.
            if(whereRequest == HttpApi.GETSMS){
                ToastUtils.showToast(this@PasswordActivity, json.getString("msg"))
            }else if (whereRequest == HttpApi.FORGETPASSWORD){
                when(json.get("code").toString()){
                    "0"-> {
                        ToastUtils.showToast(this@PasswordActivity, json.get("msg").toString())
                        // The screen closes only on code "0"; "-1" shows the message and keeps the
                        // form for another try.
                        finish()
                    }
                    "-1"-> ToastUtils.showToast(this@PasswordActivity, json.get("msg").toString())
                }
            }
        }
    }


    private fun check(): Boolean {
        phone=edit_phone.text.toString()
        code=edit_code.text.toString()
        new=edit_new.text.toString()
        again=edit_again.text.toString()
        // The checks run in order and stop at the first failure, each with its own toast: empty
        // phone, bad format, empty code, then mismatched passwords.
        if (phone.isEmpty()){
            ToastUtils.showToast(this@PasswordActivity,"手机号不能为空")
            return false
        }else{
            val isPhone = FormatUtils.isChinaPhoneLegal(phone)
            if (!isPhone){
                ToastUtils.showToast(this@PasswordActivity,"手机号格式不正确")
                return false
            }
        }
        if (code.isEmpty()){
            ToastUtils.showToast(this@PasswordActivity,"验证码错误")
            return false
        }
        // The two entries are compared character for character, so a trailing space makes them
        // differ.
        if (new!=again){
            ToastUtils.showToast(this@PasswordActivity,"新密码不一致")
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so onTick and onFinish do not touch views after the activity is
        // destroyed.
        timer?.cancel()
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            text_getcode.text="获取验证码"
            // Makes the button clickable again once the 60 seconds have run out.
            text_getcode.setClickable(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            text_getcode.setClickable(false)
            // Integer division drops the fraction, so 59,400 ms remaining shows "59s".
            text_getcode.text = (millisUntilFinished / 1000).toString() + "s"
        }
    }
}
