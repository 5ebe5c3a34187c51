/*
 * Shows the activity_photoview layout in a fullscreen window and registers itself with AppManager.
 * initData does nothing.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.WindowManager

import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager

class PhotoViewActivity : BaseActivity(){

    override fun initView(savedInstanceState: Bundle?) {
        // The fullscreen flag is set before the view is shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AppManager.getAppManager().addActivity(this)
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photoview
    }
}
