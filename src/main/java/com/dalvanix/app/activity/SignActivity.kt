/*
 * Shows a daily sign-in screen: on start it asks the server for the user's sign-in state, and a
 * tap on the sign area sends a sign-in request and plays a scale animation. Both requests go
 * through HttpApi.requestHttpPost with this activity as the callback and carry App.pref.pid as
 * regUserId. Replies come back to onSuccess, which tells them apart by the request key passed as
 * the first argument and fills the status, streak and points labels from the result object.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.utils.TimeUtils
import android.view.animation.AnimationUtils

class SignActivity : BaseActivity(), View.OnClickListener {
    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
    }

    override fun initData() {
        signInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_left ->
                finish()
            R.id.rl_sign ->{
                sign()
                // The animation starts in the same tap as the request, so it plays before the
                // reply arrives and whether or not the sign-in succeeds.
                val anim = AnimationUtils.loadAnimation(this, R.anim.scale_animal)
                val view=findViewById<RelativeLayout>(R.id.rl_sign)
                view.animation=anim
                anim.start()
            }
        }
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageResource(R.mipmap.left_arrow_g)
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_sign).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_center).text="每日签到"
    }
    /**
     * 签到信息
     */
    private fun signInfo() {
        val params = HashMap<String, Any>()
        params["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.USERSIGNINFO, HttpApi.BASE_URL + HttpApi.USERSIGNINFO, params, this)
    }
    /**
     * 签到
     */
    private fun sign() {
        val params = HashMap<String, Any>()
        params["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.USERSIGN, HttpApi.BASE_URL + HttpApi.USERSIGN, params, this)
    }
    /**
     * 接口回调
     */
    override fun onSuccess(result: String, whereRequest: String) {
        // An empty reply is dropped without any message, and the labels keep their layout text.
        if (result.length > 0) {
            val json = JSON.parseObject(result)
            when (whereRequest) {
                HttpApi.USERSIGN -> {
                    // The code is compared as text, so a numeric 0 and a string "0" both match;
                    // any code other than "0" or "-1" changes nothing on screen.
                    when (json.get("code").toString()) {
                        "0" -> {
                            // Today's date is stored only once the server has taken the sign-in.
                            App.pref.signdate=TimeUtils.getDate()
                            val signDetail=json.getJSONObject("result")
                            // getIntValue gives 0 when the key is missing, so a reply without
                            // integral shows 0 points rather than failing.
                            val score = signDetail.getIntValue("integral")
                            val days = signDetail.getIntValue("continueDay")
                            findViewById<TextView>(R.id.text_sign).text="已签到"
                            findViewById<TextView>(R.id.text_days).text="连续"+days+"天"
                            findViewById<TextView>(R.id.text_score).text="今日获得"+score+"积分"
                        }
                        "-1" -> ToastUtils.showToast(this, json["msg"].toString())
                    }
                }
                HttpApi.USERSIGNINFO -> {
                    when (json.get("code").toString()) {
                        "0" -> {
                            val signDetail=json.getJSONObject("result")
                            val score = signDetail.getIntValue("integral")
                            val days = signDetail.getIntValue("continueDay")
                            // getBoolean returns a nullable Boolean; a missing flag matches
                            // neither branch below, so the status label keeps its current text.
                            val flag = signDetail.getBoolean("flag")
                            if(flag==true){
                                findViewById<TextView>(R.id.text_sign).text="已签到"
                            }else if(flag==false){
                                findViewById<TextView>(R.id.text_sign).text="签到"
                            }
                            // A streak of 0 gets a start prompt instead of a zero-day count; 3,
                            // for example, is shown inside the streak text.
                            if (days!=0){
                                findViewById<TextView>(R.id.text_days).text="连续"+days+"天"
                            }else{
                                findViewById<TextView>(R.id.text_days).text="开始签到吧"
                            }

                            // Points are written even when 0, unlike the streak label above.
                            findViewById<TextView>(R.id.text_score).text="今日获得"+score+"积分"
                        }
                        "-1" -> ToastUtils.showToast(this, json["msg"].toString())
                    }
                }
            }
        }
    }
}
