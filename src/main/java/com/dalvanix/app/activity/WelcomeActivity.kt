/*
 * Shows a full-screen welcome screen for one second and then moves on. initView sets the
 * fullscreen flag, adds the activity to AppManager and schedules startNextActivity on a Handler.
 * startNextActivity reads "isUsed" from the GUIDE_FILE_NAME preferences, sends a first launch to
 * GuideActivity and later launches to ADActivity, and then finishes this activity. saveToSdcard
 * stands apart and writes a Bitmap to a file as PNG.
 */
package com.dalvanix.app.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.WindowManager
import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * 欢迎界面
 */
class WelcomeActivity : BaseActivity() {

    override fun getLayoutId(): Int {

        return R.layout.activity_welcome

    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AppManager.getAppManager().addActivity(this)
        goNextPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    private fun goNextPage() {
        val handler = Handler()
        // The 1000 ms delay runs on the Handler of the thread that calls this. The isFinishing
        // check skips navigation if the screen is already closing when the delay ends.
        handler.postDelayed( {if (!isFinishing) startNextActivity()}, 1000)
    }

    fun saveToSdcard(file: File, bitmap: Bitmap) {
        var out: OutputStream? = null
        try {
            out = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect. Write errors are printed
            // rather than thrown.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stream is closed on both the success and the failure path, and errors from close
            // are swallowed.
            try {
                if (out != null) {
                    out.close()
                }
            } catch (ignored: Exception) {
            }

        }
    }

    protected fun startNextActivity() {
        //获取sharedPreferences对象
        val sharedPreferences = getSharedPreferences(HttpApi.GUIDE_FILE_NAME, Context.MODE_PRIVATE)
        // The default true means that a missing key counts as a first launch.
        val isFirstLaunch = sharedPreferences.getBoolean("isUsed", true)
        val intent = Intent()
        // Only the first launch takes this branch, because it also stores false for "isUsed".
        if (isFirstLaunch) {
            //第一次运行，跳转到引导界面
            intent.setClass(this, GuideActivity::class.java)
            //将isUsed置为否
            sharedPreferences.edit().putBoolean("isUsed", false).commit()
        } else {
            intent.setClass(this, ADActivity::class.java)
        }
        startActivity(intent)
        // Finishing here keeps the welcome screen off the back stack.
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}
