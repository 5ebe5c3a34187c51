/*
 * Sets up the whole process when the app starts. The Application first publishes itself and a
 * shared Preference through companion accessors. It then starts the map SDK, the customer-service
 * chat client and UI, xUtils, SystemParams, and Umeng analytics and sharing with the WeChat and QQ
 * keys. instance() and getPref() only work once onCreate has assigned them, while the temporary
 * data holder is created on first request.
 */
package com.dalvanix.app.globle

import android.app.Application
import android.content.pm.ApplicationInfo

import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.dalvanix.app.activity.MainActivity
import com.dalvanix.app.download.SystemParams
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

import org.xutils.x

class App : Application() {

    companion object {
        private var instance: App? = null
        private var appTempData: AppTempData? = null
        private var prefs: Preference? = null

        /**
         * Throws NullPointerException if called before onCreate has stored the instance.
         */
        fun instance(): App{
            return instance!!
        }

        /**
         * Created on the first call and then reused, so every caller shares one holder for the
         * life of the process.
         */
        fun getTempData(): AppTempData {
            if (appTempData == null)
                appTempData = AppTempData()
            return appTempData!!
        }

        /**
         * Like instance(), this depends on onCreate having built prefs first.
         */
        fun getPref(): Preference {
            return prefs!!
        }

        val pref: Preference
            @JvmName("prefProperty") get() = getPref()

        val tempData: AppTempData
            @JvmName("tempDataProperty") get() = getTempData()

        /**
         * Login is judged only by the stored pid, so a missing pid, which reads back as length 0,
         * gives false.
         */
        fun isLogin(): Boolean{
            var flag = false
            if (getPref().pid.length > 0){
                flag = true
            }
            return flag
        }

        val HX_Appkey = "YOUR_HX_APPKEY"
        val HX_IM = "YOUR_HX_IM_SERVICE_NUMBER"
        val HX_ID = "YOUR_HX_TENANT_ID"

        val WX_APP_ID = "YOUR_WX_APP_ID"
        val WX_APP_SECRECT = "YOUR_WX_APP_SECRET"
        val WX_MCH_ID = "YOUR_WX_MCH_ID"


        val QQ_APP_ID = "YOUR_QQ_APP_ID"
        val QQ_APP_KEY = "YOUR_QQ_APP_KEY"
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first, because Preference(instance()) and the SDK setups below read it.
        instance = this
        // Builds the Preference only once per process.
        if (prefs == null){
            prefs = Preference(instance())
        }

        initMap()
        initKefu()

        x.Ext.init(this)
        // xUtils debug output follows the manifest's debuggable flag.
        x.Ext.setDebug(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        SystemParams.init(instance)

        UMConfigure.init(instance(), UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(true)
        UMShareAPI.get(instance())
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRECT)
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY)
    }

    private fun initMap() {
        SDKInitializer.initialize(applicationContext)
        // Map coordinates are handled as BD09 latitude/longitude.
        SDKInitializer.setCoordType(CoordType.BD09LL)
    }

    private fun initBugly() {
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
        Beta.autoCheckUpgrade = true //自动检测更新
        Beta.initDelay = 5 * 1000L //app启动5秒后检测更新
        Beta.canShowUpgradeActs.add(MainActivity::class.java) //设置应用升级对话框仅在MainActivity中弹出
    }

    private fun initKefu() {
        val options = ChatClient.Options()
        options.appkey = HX_Appkey
        options.tenantId = HX_ID
        val initOK = ChatClient.getInstance().init(instance, options)
        // If the chat client fails to initialize, its UI layer is left uninitialized.
        if (!initOK) {
            return
        }

        UIProvider.getInstance().init(instance)//初始化UI
    }
}
