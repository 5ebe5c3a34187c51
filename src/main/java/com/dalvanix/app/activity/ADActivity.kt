/*
 * Shows a full-screen splash advertisement and then opens MainActivity after three seconds.
 * initView asks the server for the ad image. At the same time it starts a countdown that writes
 * the remaining seconds into the skip text, and a handler that navigates after 3 s. Tapping the
 * skip text goes straight to MainActivity, and tapping the image opens WebActivity with the ad's
 * url. onDestroy cancels both the handler and the timer.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_ad.*

class ADActivity : BaseActivity(), HttpCallback {

    private var handler: Handler? = null
    //倒计时
    private var timer: TimeCount? = null
    // Target page of the ad. It is set only when the ad request returns code "0", so it is still
    // empty if the image is tapped before that.
    private var url = ""
    private var adId = ""
    override fun initView(savedInstanceState: Bundle?) {
        //隐藏状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AppManager.getAppManager().addActivity(this)
        text_into.setOnClickListener(this)
        imageView.setOnClickListener(this)
        getWelcome()
        // Navigation runs on its own timer, independent of the ad request, so a slow or failed
        // request still leaves this screen after 3 s.
        goNextPage()
    }

    override fun initData() {}

    private fun getWelcome() {
        HttpApi.requestHttpPost(
            HttpApi.AD_IMAGE,
            HttpApi.BASE_URL + HttpApi.AD_IMAGE,
            null,
            this
        )
    }

    private fun parseJson(result: String) {
        val json = JSON.parseObject(result)
        // Only codes "0" and "-1" are handled. Any other code leaves imageView and url unchanged.
        when (json["code"].toString()) {
            "0" -> {
                val result = json.getJSONObject("result")
                result.getString("name")
                val pic = result.getString("pic")
                url = result.getString("url")
                // pic is appended to HttpApi.IMAGE_URL to form the address that Glide loads into
                // imageView.
                GlideUtils.loadCommonPic(this,HttpApi.IMAGE_URL + pic,imageView)
            }
            "-1" -> ToastUtils.showToast(this, json["msg"].toString())
        }
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (!TextUtils.isEmpty(result)) {
            if (HttpApi.AD_IMAGE.equals(whereRequest)) {
                parseJson(result)
            }
        }
    }


    private fun goNextPage() {
        timer = TimeCount(3000, 1000)
        // 开始倒计时
        timer!!.start()

        handler = Handler()
        handler!!.postDelayed({ startNextActivity() }, (3 * 1000).toLong())
    }

    private fun startNextActivity() {
        handler!!.removeMessages(0)
        startActivity(MainActivity::class.java)
        finish()
    }

    private fun startWebActivity() {
        handler!!.removeMessages(0)
        var bundle = Bundle()
        bundle.putString("url",url)
        bundle.putInt("flag",2)
        startActivity(WebActivity::class.java,bundle)
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending runnable, so the delayed startNextActivity cannot fire after this
        // screen has gone. Both fields are non-null here because goNextPage runs in initView.
        handler!!.removeCallbacksAndMessages(null)
        timer!!.cancel()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.text_into -> startNextActivity()
            R.id.imageView -> startWebActivity()
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {//计时完毕时触发
            text_into.text = "跳过广告 " + 0
        }

        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            // Integer division truncates, e.g. 2500 ms remaining shows 跳过广告2.
            text_into.text = "跳过广告" + (millisUntilFinished / 1000).toString()
        }
    }

override fun getLayoutId(): Int {
    return R.layout.activity_ad
}
}
