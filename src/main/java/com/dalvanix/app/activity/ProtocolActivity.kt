/*
 * Shows the user agreement. initView registers the screen and sets up a title bar whose back arrow
 * finishes it. initData reads protocol.txt from assets and shows it as UTF-8 text.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View

import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.utils.StatusBarUtils

import kotlinx.android.synthetic.main.activity_protocol.*

import java.io.InputStream

class ProtocolActivity : BaseActivity(){

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
    }

    override fun initData() {
        getResource()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
        }
    }

    private fun initViews() {
        tv_center.text = "用户协议"
        iv_left.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
    }

    private fun getResource() {
        val inputStream: InputStream = assets.open("protocol.txt")
        // The buffer is sized from available() and filled by a single read, then the stream is
        // closed before the bytes are decoded.
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        val text = String(buffer, Charsets.UTF_8)
        content.setText(text)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_protocol
    }
}
