/*
 * Drives the settings screen: initView registers the activity with EventBus and AppManager, then
 * initViews reads the required "isHavePw" extra, labels the password row, wires the row clicks to
 * onClick and shows the version and cache size. onClick sends each row to another screen, clears
 * the cache, asks Bugly's Beta to check for an upgrade, or confirms and runs logout. A version
 * response reaching onSuccess stores the note, version number and path in fields, then posts
 * message 1 to the handler, which shows updateDialog only when DeviceUtils.isUpdate accepts the
 * stored number. The isHavePw field is shared by initViews, onClick and the EventBus subscriber,
 * which sets it to "1" once a password is set.
 */
package com.dalvanix.app.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.download.DownLoadUtils
import com.dalvanix.app.download.DownloadApk
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.CacheUtils
import com.dalvanix.app.utils.DeviceUtil
import com.dalvanix.app.utils.DeviceUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.tencent.bugly.beta.Beta

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity(), HttpCallback {


    override fun getLayoutId(): Int {

        return R.layout.activity_setting
    }

    override fun initData() {

    }

    /**
     * Starts at 1 and keeps that value until a code-0 version response overwrites it.
     * handleMessage passes it to DeviceUtils.isUpdate.
     */
    private var versionCode = 1
    /**
     * Update note that updateDialog shows in tv_info.
     */
    private var info = ""
    /**
     * Server path that updateDialog appends to HttpApi.IMAGE_URL to build the download address.
     */
    private var url = ""

    /**
     * Holds "0" or "1" from the launching intent. Any other value leaves the password label as the
     * layout set it and makes an ll_2 click do nothing.
     */
    private var isHavePw = ""
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * updateDialog runs there. Only message 1 is handled, and any other code is ignored.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 ->
                    if (DeviceUtils.isUpdate(this@SettingActivity, versionCode))
                        updateDialog()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        EventBus.getDefault().register(this)
        AppManager.getAppManager().addActivity(this)//加入activity管理
        initViews()
    }

    private fun initViews() {

        // Both !! operators throw if the activity was started without extras or without an
        // "isHavePw" string, so every caller must supply it.
        isHavePw = this.intent.extras!!.getString("isHavePw")!!
        when (isHavePw) {
            "0" -> text_password.text = "设置密码"
            "1" -> text_password.text = "修改密码"
        }

        iv_left.setOnClickListener(this)
        ll_1.setOnClickListener(this)
        ll_2.setOnClickListener(this)
        ll_6.setOnClickListener(this)
        ll_7.setOnClickListener(this)
        text_logout.setOnClickListener(this)

        iv_left.setVisibility(View.VISIBLE)
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        tv_center.text = "设置"
        text_version.text = "v" + DeviceUtil.getVersionName(this)

        // If measuring the cache fails, the error is only logged and the cache label keeps its
        // layout text.
        try {
            val totalCacheSize = CacheUtils.getTotalCacheSize(applicationContext)
            // A "0k" result shows an empty label instead, matching the blank label onClick leaves
            // after clearing.
            text_cache.text = if ("0k" == totalCacheSize) "" else totalCacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun updateVersion() {
        HttpApi.requestHttpPost(HttpApi.UPDATE_VERSION,
                HttpApi.BASE_URL + HttpApi.UPDATE_VERSION, null, this)
    }

    /**
     * Only responses tagged UPDATE_VERSION are handled, and an empty result is ignored. Code 0
     * stores the update data and defers the dialog to the handler, -1 shows the server's msg as a
     * toast, and any other code does nothing.
     */
    override fun onSuccess(result: String, whereRequest: String) {
        if (!TextUtils.isEmpty(result)) {
            if (whereRequest == HttpApi.UPDATE_VERSION) {
                val json = JSON.parseObject(result)
                val code = json.get("code").toString().toInt()
                when (code) {
                    0 -> {
                        val jsonObject = json.getJSONObject("body").getJSONObject("list")
                        info = jsonObject.getString("updateNote")
                        versionCode = jsonObject.getIntValue("versionNumber")
                        url = jsonObject.getString("realPath")

                        // Posting runs the isUpdate check and the dialog on the handler's looper,
                        // not on the thread that delivered the response.
                        handler.sendEmptyMessage(1)
                    }
                    -1 ->
                        ToastUtils.showToast(this, json.get("msg").toString())
                    else -> {
                    }
                }

            }
        }
    }

    /**
     * Touching outside cannot dismiss the prompt, so only the cancel or update button closes it.
     * Update first dismisses the prompt, then downloads from IMAGE_URL + url when DownLoadUtils
     * allows it, and otherwise calls skipToDownloadManager.
     */
    private fun updateDialog() {
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_update_layout)
                .setConvertListener(object : ViewConvertListener {
                    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog) {
                        val tvInfo = holder!!.convertView.findViewById<TextView>(R.id.tv_info)
                        tvInfo.text = info
                        val btnUpdate = holder.convertView.findViewById<Button>(R.id.btn_update)
                        btnUpdate.setOnClickListener {
                            dialog.dismiss()
                            if (DownLoadUtils.getInstance(applicationContext).canDownload()) {
                                ToastUtils.showToast(this@SettingActivity, "开始下载...")
                                DownloadApk.downloadApk(applicationContext, HttpApi.IMAGE_URL + url, resources.getString(R.string.app_name), resources.getString(R.string.app_name))
                            } else {
                                DownLoadUtils.getInstance(applicationContext).skipToDownloadManager()
                            }
                        }

                        val tvCancel = holder.convertView.findViewById<TextView>(R.id.text_cancel)
                        tvCancel.setOnClickListener { dialog.dismiss() }
                    }

                })
                .setMargin(20)
                .setOutCancel(false)
                .show(supportFragmentManager)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onClick(view: View) {// 点击事件
        when (view.id) {
            R.id.iv_left//返回
            -> finish()
            R.id.ll_1//个人信息
            -> startActivity(PersonalActivity::class.java)
            // Chooses the screen by the current isHavePw, which the EventBus event may have
            // changed since initViews ran.
            R.id.ll_2
            -> when (isHavePw) {
                "0"//设置密码
                -> startActivity(SetPasswordActivity::class.java)
                "1"//修改密码
                -> startActivity(UpdatePasswordActivity::class.java)
            }
            R.id.ll_6//清除缓存
            -> {
                // The label is blanked directly afterwards rather than measured again.
                CacheUtils.clearAllCache(applicationContext)
                Snackbar.make(layout, "缓存已清理", Snackbar.LENGTH_SHORT).show()
                text_cache.text = ""
            }
            R.id.ll_7//升级
            -> {
                // This message is assigned before checkUpgrade so that Beta has it ready if no
                // newer version is found.
                Beta.strToastYourAreTheLatestVersion = "你已经是最新版了"
                Beta.checkUpgrade()//检查更新
            }

            R.id.text_logout//退出
            -> {
                val dialog = AlertDialog.Builder(this)
                        .setMessage("确定退出该账号?")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                logout()//退出登录
                            }
                        })
                        .create()
                dialog.show()
                // AlertDialog creates its buttons only when it is shown, so the grey colour has to
                // be applied after show().
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }
        }
    }

    //退出当前账号
    private fun logout() {
        //退出环信登录
        ChatClient.getInstance().logout(true, object : Callback {
            override fun onSuccess() {

            }

            override fun onError(code: Int, error: String?) {

            }

            override fun onProgress(progress: Int, status: String?) {

            }
        })
        // Preferences are wiped right after the logout request is made, without waiting for the
        // chat callbacks, which do nothing with the result.
        App.pref.edit.clear().commit()//清除本地存储数据
        // Every activity registered with AppManager, this one included, is finished before
        // LoginActivity starts.
        AppManager.getAppManager().finishAllActivity()//关闭所有的Activity
        startActivity(Intent(this,LoginActivity::class.java))
    }


    companion object {
        private val REQUEST_CODE = 1//此处为自定义请求码
    }


    /**
     * Runs on the main thread, so it may update text_password directly. After PASSWORD_SUCCESS the
     * row switches to change mode, and the next ll_2 click opens UpdatePasswordActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        if (messageEvent.message == HttpApi.PASSWORD_SUCCESS) {
            isHavePw = "1"
            text_password.text = "修改密码"
        }
    }
}
