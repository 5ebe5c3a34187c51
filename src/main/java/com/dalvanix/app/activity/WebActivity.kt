/*
 * Shows a web page in a ProgressWebView and keeps the page title in the title bar. initViews reads
 * url and flag from the intent extras, turns on JavaScript, attaches webClient and chromeClient,
 * and loads the page. onStart and onStop resume and pause the WebView, and onDestroy tears it
 * down. flag decides where "back" leads for both the iv_left button and the hardware back key: 1
 * only closes this screen, and 2 opens MainActivity first. The HttpCallback methods do nothing
 * here.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.ProgressWebView

/**
 * 通过WebActivity显示网页
 */
class WebActivity : BaseActivity(), HttpCallback {

    /**
     * Both defaults are overwritten from the intent extras in initViews.
     */
    private var url = "https://www.baidu.com/"
    /**
     * Only 1 and 2 have meaning. With any other value, iv_left does nothing and the back key gets
     * default handling.
     */
    private var flag = 1

    override fun getLayoutId(): Int {

        return R.layout.activity_web

    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    override fun onStop() {
        // The WebView is paused before super.onStop, which pairs with the onResume in onStart.
        val webView: ProgressWebView = findViewById(R.id.webView)
        webView.onPause()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        val webView: ProgressWebView = findViewById(R.id.webView)
        webView.onResume()
    }

    private fun initViews() {
        val intent = getIntent()
        // getExtras() must be non-null here. A missing "flag" reads as 0 from getInt, which
        // matches no branch in onClick.
        url = intent.getExtras().getString("url")
        flag = intent.getExtras().getInt("flag")
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        val ivLeft: ImageView = findViewById(R.id.iv_left)
        ivLeft.setOnClickListener(this)
        ivLeft.setVisibility(View.VISIBLE)
        ivLeft.setImageResource(R.mipmap.left_arrow_g)

        val webView: ProgressWebView = findViewById(R.id.webView)
        val settings = webView.getSettings()
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptEnabled = true

        // Both clients are property initialisers that run at construction, so they are already set
        // when initView runs.
        webView.setWebChromeClient(chromeClient)
        webView.setWebViewClient(webClient)
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // destroyWebView pauses the view, removes its child views and then destroys it.
        destroyWebView()
    }

    private fun destroyWebView() {
        val webView: ProgressWebView = findViewById(R.id.webView)
        webView.onPause()
        webView.removeAllViews()
        webView.destroy()
    }

    // 重写父类的方法, 处理从服务器拿到的值
    override fun onSuccess(result: String, whereRequest: String) {

    }

    override fun onError(errorMsg: String, whereRequest: String) {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                when (flag) {
                    1 -> {
                        finish()
                    }
                    2 -> {
                        startActivity(MainActivity::class.java)
                        finish()
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With flag 2, a back key ACTION_DOWN starts MainActivity and finishes this screen. Every
        // back event then returns true so default back handling never also runs. Example: with
        // flag 2, a back press opens MainActivity and returns true. With flag 1, the back key goes
        // straight to super.
        return if (flag == 2) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event!!.getAction() == KeyEvent.ACTION_DOWN) {
                    startActivity(MainActivity::class.java)
                    finish()
                }
            }
            keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private val webClient: WebViewClient = object : WebViewClient() {
        // Every link is loaded into this same view, and returning true tells the WebView that the
        // navigation has been handled.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            view!!.loadUrl(url)
            return true
        }
    }

    private val chromeClient = object : WebChromeClient() {
        // 当WebView加载之后，返回 HTML 页面的标题 Title
        override fun onReceivedTitle(view: WebView, titles: String) {
            // Each title received replaces tv_center's text, so the bar follows the page currently
            // shown.
            super.onReceivedTitle(view, titles)
            val tvCenter: TextView = findViewById(R.id.tv_center)
            tvCenter.setText(titles)
        }
    }
}
