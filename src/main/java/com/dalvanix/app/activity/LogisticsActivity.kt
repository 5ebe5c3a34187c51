/*
 * Shows tracking steps for a shipment whose carrier name and tracking number arrive as intent
 * extras. initViews reads the extras, shows the loading dialog and binds a LogisticsAdapter to the
 * shared stepList. logistics then posts the carrier and number, and onSuccess dismisses the
 * dialog. On an "ok" message it appends the returned steps to that same list and refreshes the
 * adapter. The activity also subscribes to EventBus messages on the main thread.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.adapter.LogisticsAdapter
import com.dalvanix.app.bean.Logistics
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LogisticsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set in initViews, then dereferenced with !! in onSuccess.
     */
    private var adapter: LogisticsAdapter? = null
    /**
     * The same list instance is handed to the adapter, so adding to it and notifying is enough to
     * update the screen.
     */
    private var stepList: ArrayList<Logistics.DataBean> = ArrayList()
    private var logisticsName: String = ""
    private var logisticsNum: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is needed before the @Subscribe method below can receive events.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId() = R.layout.activity_logistics

    override fun initData() {
        logistics()
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))

        initViews()

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
        }
    }

    private fun initViews() {
        // Both extras are read unconditionally, so starting this activity without extras fails
        // here.
        logisticsName = intent.extras.getString("logisticsName")
        logisticsNum = intent.extras.getString("logisticsNum")

        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageResource(R.mipmap.left_arrow_g)
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_center).setText("物流跟踪")
        // The dialog stays up until the tracking response reaches onSuccess.
        LoadingDialogHelper.getInstance().show(this)

        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        // Nested scrolling is turned off so the list scrolls as part of its enclosing layout.
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        adapter = LogisticsAdapter(this, stepList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    /**
     * Uses logisticsName and logisticsNum, which are only filled by initViews; if they are unset,
     * empty strings are sent.
     */
    private fun logistics() {
        val params = HashMap<String, String>()
        params["type"] = logisticsName
        params["postid"] = logisticsNum

        // The full URL also serves as the request tag that onSuccess compares against.
        HttpApi.requestHttpPostBody(HttpApi.JUHE_LOGISTICS, HttpApi.JUHE_LOGISTICS, params, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (result.length > 0) {
            if (whereRequest == HttpApi.JUHE_LOGISTICS) {
                var logistics = JSON.parseObject(result, Logistics::class.java)

                // The dialog is dismissed before the message is checked, so it closes on both
                // success and error.
                LoadingDialogHelper.getInstance().dismiss()
                when (logistics.message) {
                    "ok" -> {
                        // Steps are appended rather than replacing the list, so a repeated
                        // response would add duplicates.
                        stepList.addAll(logistics.data)
                        adapter!!.notifyDataSetChanged()
                    }
                    else -> ToastUtils.showToast(this, logistics.message)
                }


            }
        }
    }

    /**
     * Called on the main thread for each posted MessageEvent and matched on its message text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        when (messageEvent.message) {
            HttpApi.LOGISTICS_LIST -> {
            }
        }
    }

}
