/*
 * Base for the app's screens: onCreate inflates the layout a subclass names, then calls initView
 * and after it initData, so views and adapters exist before any data is requested. The click,
 * permission and HTTP callbacks have empty bodies, letting each subclass override only the ones it
 * uses; HttpApi replies arrive through onSuccess and onError. It also resets the resource
 * configuration to defaults on every lookup and unregisters from EventBus on destroy.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.http.HttpCallback
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks,
    HttpCallback {
    private var loadingDialog: ZLoadingDialog? = null
    protected abstract fun getLayoutId(): Int
    protected abstract fun initView(savedInstanceState: Bundle?)
    protected abstract fun initData()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initView, since subclasses reach their views through kotlinx
        // synthetic accessors that look them up in the inflated layout.
        setContentView(getLayoutId())
        initView(savedInstanceState)
        // Runs last: subclasses such as AllCouponActivity rely on initView having created the
        // adapter that their reply handler dereferences with !!.
        initData()
    }

    //锁死字体大小
    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        val config = Configuration()
        config.setToDefaults() //设置默认
        // Every call overwrites the Resources configuration with a default Configuration, whose
        // font scale is 1.0, so text ignores the system font-size setting. This also happens each
        // time a subclass calls resources.getColor.
        resources.updateConfiguration(config, resources.displayMetrics)
        return resources
    }
    override fun onClick(view: View) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onSuccess(result: String, whereRequest: String) {

    }

    override fun onError(errorMsg: String, whereRequest: String) {

    }

    protected fun sendMessage(event: MessageEvent){
        EventBus.getDefault().post(event)
    }
    private fun initDialog() {
        loadingDialog = ZLoadingDialog(this)
        // Sets up a black circle-clock animation with a grey 16sp hint; touching outside the
        // dialog does not dismiss it.
        loadingDialog!!.apply {
            setLoadingBuilder(Z_TYPE.CIRCLE_CLOCK)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText("Loading...")
                .setHintTextSize(16f) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
                .setCanceledOnTouchOutside(false)
        }
    }

    fun startActivity(clz: Class<*>) {
        startActivity(clz, null)
    }

    fun startActivity(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, clz)
        // Extras are attached only for a non-null bundle, so the one-argument overload starts a
        // bare intent.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    //防止重复点击
    private fun fastClick(): Boolean {
        var lastClickTime: Long = 0
        var result = false
        if (System.currentTimeMillis() - lastClickTime <= 1000) {
            result = false
        } else {
            lastClickTime = System.currentTimeMillis()
            result = true
        }
        return result
    }
    override fun onDestroy() {
        super.onDestroy()
        // The check comes first because not every subclass registers with EventBus; only
        // registered instances are unregistered.
        if (EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().unregister(this)
        }
    }

}
