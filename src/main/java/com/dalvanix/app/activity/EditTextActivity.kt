/*
 * Lets the user type free text under a title supplied in the caller's "title" extra, then hands
 * the text back. Submit returns it in the "text" extra with result code 1, while the back arrow
 * closes the screen without a result.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_edit_text.*

class EditTextActivity : BaseActivity() {
    private var title = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_text
    }

    override fun initData() {

    }
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        title = intent.getStringExtra("title")
        initViews()
    }

    private fun initViews() {
        // Passing this relies on BaseActivity implementing View.OnClickListener. The onClick
        // override below handles both views.
        iv_left.setOnClickListener(this)
        text_submit.setOnClickListener(this)
        tv_center.text = title
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
    }

    private fun submit() {
        val intent = Intent()
        intent.putExtra("text", edit_text.text.toString())
        // Callers must check for result code 1, not RESULT_OK.
        setResult(1, intent)
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.text_submit -> {
                submit()
            }
        }
    }
}
