/*
 * Hosts the main screen, where a radio group of four tabs swaps four fragments inside one
 * container. The third and fourth tabs open the login screen instead when App.isLogin() is false.
 * Network replies come back through onSuccess, keyed by request tag, to fill the cart badge or to
 * stage update data. Update data is posted to a Handler, which asks DeviceUtils.isUpdate before
 * showing a download dialog. EventBus events request the cart count again, Beta checks for
 * upgrades at start, and the back key needs two presses within two seconds to close every tracked
 * activity.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Message
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.download.DownLoadUtils
import com.dalvanix.app.download.DownloadApk
import com.dalvanix.app.fragment.FifthFragment
import com.dalvanix.app.fragment.FirstFragment
import com.dalvanix.app.fragment.SecondFragment
import com.dalvanix.app.fragment.ThirdFragment
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.DeviceUtils
import com.dalvanix.app.utils.FitStateUI
import com.dalvanix.app.utils.GlideUtils
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity:BaseActivity(),RadioGroup.OnCheckedChangeListener{
    /**
     * Index in fragmentList of the fragment now shown; switchFragment reads it to know which
     * fragment to hide.
     */
    private var current:Int = 0
    private var exitTime:Long = 0
    /**
     * Last chosen tab that needs no login, only ever 0 or 1; reset uses it to restore the check
     * when a login-only tab is refused.
     */
    private var pos:Int=0
    /**
     * Order matches the tabs: 0 for rb_01, 1 for rb_02, 2 for rb_03 and 3 for rb_05.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val manager = supportFragmentManager

    /**
     * info, url and versionCode are filled by the version reply in onSuccess and read later by the
     * handler and updateDialog, so they are set before message 1 is sent.
     */
    var info = ""
    var url = ""
    private var versionCode = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        FitStateUI.transparencyBar(this)
        // Without this registration Event never receives MessageEvent posts.
        EventBus.getDefault().register(this)
        AppManager.getAppManager().addActivity(this)
        //注册下载广播
        DownloadApk.registerBroadcast(applicationContext)
        DownloadApk.removeFile(this)
        //初始化Views
        initViews()
    }

    override fun initData() {
        shopcartCount()
        initBugly()
    }

    /**
     * 检测更新
     */
    private fun initBugly() {
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
        Beta.autoCheckUpgrade = true
        // Beta waits 1 * 1000 = 1000 ms after init before its first upgrade check.
        Beta.initDelay = (1 * 1000).toLong()
        Beta.strToastCheckingUpgrade = ""
        Beta.strToastYourAreTheLatestVersion = ""
        // Lets Beta show its upgrade prompt on this activity.
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        Beta.checkUpgrade()
    }

    private fun initViews(){
        radioGroup!!.setOnCheckedChangeListener(this)
        fragmentList.add(FirstFragment())
        fragmentList.add(SecondFragment())
        fragmentList.add(ThirdFragment())
        fragmentList.add(FifthFragment())
        val transaction = manager.beginTransaction()
        // Only the first fragment is added at start; the others are added the first time
        // switchFragment selects them.
        transaction.add(R.id.fragment_container,fragmentList[0]).show(fragmentList[0]).commit()
    }

    private fun switchFragment(select:Int) {
        val transaction = manager.beginTransaction()
        // Example: with current 0 and select 2, fragment 0 is hidden, fragment 2 is added if not
        // yet added, then shown, and current becomes 2; selecting the shown tab commits nothing.
        if (current != select) {
            transaction.hide(fragmentList[current])
            if (!fragmentList[select].isAdded) {
                transaction.add(R.id.fragment_container,fragmentList[select])
            }
            transaction.show(fragmentList[select]).commit()
            current = select
        }
    }

    override fun onClick(view: View) {
        when(view.id){

        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId){
            R.id.rb_01->{
                pos = 0
                switchFragment(0)
            }
            R.id.rb_02->{
                pos = 1
                switchFragment(1)
            }
            R.id.rb_03->{
                // When not logged in, the login screen opens and the last public tab is checked
                // again, so the login-only fragment is not shown and pos stays as it was.
                if(App.isLogin()) {
                    switchFragment(2)
                }else{
                    startActivity(LoginActivity::class.java)
                    reset(pos)
                }
            }
            R.id.rb_05->{
                if(App.isLogin()) {
                    switchFragment(3)
                }else{
                    startActivity(LoginActivity::class.java)
                    reset(pos)
                }
            }
        }
    }

    /**
     * Setting isChecked fires onCheckedChanged again for rb_01 or rb_02, which calls
     * switchFragment for that tab; if it is already current, nothing changes.
     */
    private fun reset(pos:Int){
        when(pos){
            0-> {
                rb_01!!.isChecked = true
                rb_02!!.isChecked = false
                rb_03!!.isChecked = false
                rb_05!!.isChecked = false
            }

            1->{
                rb_01!!.isChecked = false
                rb_02!!.isChecked = true
                rb_03!!.isChecked = false
                rb_05!!.isChecked = false
            }
        }
    }

    private fun updateVersion() {
        // The reply arrives in onSuccess tagged UPDATE_VERSION; no parameter map is sent.
        HttpApi.requestHttpPost(HttpApi.UPDATE_VERSION, HttpApi.BASE_URL + HttpApi.UPDATE_VERSION, null, this)
    }

    private fun shopcartCount() {
        val map = HashMap<String, Any>()
        // The count is requested for the id in App.pref.pid; the reply lands in onSuccess under
        // the SHOPCARTCOUNT tag.
        map["regUserId"]=App.pref.pid
        HttpApi.requestHttpPost(HttpApi.SHOPCARTCOUNT, HttpApi.BASE_URL + HttpApi.SHOPCARTCOUNT, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // whereRequest is the tag passed first to requestHttpPost, so it tells which request this
        // reply answers; an empty reply is ignored.
        if (result.isNotEmpty()){
            val json = JSON.parseObject(result)
            if (whereRequest == HttpApi.SHOPCARTCOUNT){
                //获取购物车数量信息
                val num = json.getString("num")
                text_count.text = num.toString()
            }else if (whereRequest == HttpApi.UPDATE_VERSION){
                //获取版本号码信息
                val code = json.get("code").toString().toInt()
                // Code 0 carries the update under body.list and -1 carries error text in msg; any
                // other code is dropped.
                when(code){
                    0->{
                        val body = json.getJSONObject("body").getJSONObject("list")
                        info = body.getString("updateNote")
                        versionCode = body.getIntValue("versionNumber")
                        url = body.getString("realPath")
                        // The dialog is not built here but through the handler's message 1, after
                        // the three fields above are set.
                        handler.sendEmptyMessage(1)
                    }
                    -1->{
                        ToastUtils.showToast(this@MainActivity, json.get("msg").toString())
                    }
                }
            }
        }
    }

    /**
     * Reacts only to what == 1 and shows the dialog when DeviceUtils.isUpdate returns true for
     * versionCode.
     */
    private val handler = object : android.os.Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg!!.what == 1) {
                if (DeviceUtils.isUpdate(this@MainActivity,versionCode)){
                    updateDialog()
                }
            }
        }
    }

    private fun updateDialog(){
        // setOutCancel(false) keeps a touch outside from closing the dialog, so only the update or
        // cancel button dismisses it.
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_update_layout)
                .setConvertListener(object : ViewConvertListener {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        val v = holder.convertView
                        val tv_info = v.findViewById<TextView>(R.id.tv_info)

                        tv_info.text = info
                        val btn_update = v.findViewById<Button>(R.id.btn_update)
                        // The dialog closes first. If DownLoadUtils allows a download, the file at
                        // IMAGE_URL plus the url from the reply is fetched, with the app name
                        // passed for both text arguments; otherwise skipToDownloadManager is
                        // called.
                        btn_update.setOnClickListener{
                                dialog.dismiss()
                                if (DownLoadUtils.getInstance(applicationContext).canDownload()) {
                                    ToastUtils.showToast(this@MainActivity, "开始下载...")
                                    DownloadApk.downloadApk(applicationContext,
                                            HttpApi.IMAGE_URL + url,
                                            resources.getString(R.string.app_name),
                                            resources.getString(R.string.app_name))
                                } else {
                                    DownLoadUtils.getInstance(applicationContext).skipToDownloadManager()
                                }
                        }
                        val text_cancel = v.findViewById<TextView>(R.id.text_cancel)
                        text_cancel.setOnClickListener{
                            dialog.dismiss()
                        }
                    }
                })
                .setMargin(20)
                .setOutCancel(false)
                .show(supportFragmentManager)
    }

    /**
     * EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent){
        // ThreadMode.MAIN delivers this on the UI thread; only REFRESH_SHOPCART triggers a new
        // count request.
        if (messageEvent.message == HttpApi.REFRESH_SHOPCART) {
            shopcartCount()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the hint. Example: a press at
            // 10,000 ms stores 10,000; a second press at 11,500 ms gives 1,500, which is not over
            // 2,000, so every activity AppManager tracks is finished and GlideUtils clears its
            // cache.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showToast(this@MainActivity,"再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                AppManager.getAppManager().finishAllActivity()
                GlideUtils.clearImageAllCache(this)
            }
            // Both branches consume the back key, so the default handling never runs for it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
