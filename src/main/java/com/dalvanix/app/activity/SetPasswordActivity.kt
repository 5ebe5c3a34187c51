/*
 * Collects a new password twice, checks that both entries are non-empty and equal, then posts it
 * together with the stored pid to HttpApi.SETPASSWORD. The reply arrives in onSuccess, matched on
 * the same tag. A code of "0" broadcasts PASSWORD_SUCCESS and closes the screen, and any other
 * code leaves it open.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_set_password.*

class SetPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int
        = R.layout.activity_set_password

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
    }

    // Overrides onClick from BaseActivity, which is why this can be passed as the listener in
    // initViews.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.text_next -> {
                setPassword()
            }
        }
    }

    private fun initViews() {
        tv_center.text = "设置密码"
        iv_left.setOnClickListener(this)
        text_next.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
    }

    // Nothing is fetched when the screen opens; the only request comes from the next button.
    override fun initData() {

    }
    // The checks run in order: an empty field shows one toast and a mismatch shows another, so the
    // request is sent only when both entries are non-empty and identical.
    private fun setPassword(){
        val password = edit_psw.text.toString()
        val password2 = edit_again.getText().toString()
        if (password.isEmpty() || password2.isEmpty()) {
            ToastUtils.showToast(this, "密码不能为空")
            return
        }
        if (password != password2) {
            ToastUtils.showToast(this, "密码不一致")
            return
        }
        val map = HashMap<String, Any>()
        map["password"] = password
        // The account id comes from the stored preference pid, not from this screen.
        map["id"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.SETPASSWORD, HttpApi.BASE_URL + HttpApi.SETPASSWORD, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            val json = JSON.parseObject(result)
            when (whereRequest) {
                HttpApi.SETPASSWORD -> {
                    // The server's msg is shown; only code "0" posts PASSWORD_SUCCESS and closes
                    // the screen.
                    val msg = json.getString("msg")
                    ToastUtils.showToast(this, msg)
                    if (json.getString("code") != "0") return
                    sendMessage(MessageEvent(HttpApi.PASSWORD_SUCCESS))
                    finish()
                }
            }
        }
    }
}
