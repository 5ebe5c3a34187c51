/*
 * Shows a message tab with a status-bar spacer, a title, a support-chat header row and a
 * pull-to-refresh list of MessageList rows. When the view is created it first tries a chat login
 * if no earlier session exists, then builds the list. Tapping the header goes through startChat,
 * which opens ChatActivity only once the client reports a login. Refresh and load-more each post a
 * one-second delayed change to the shared list and then notify the adapter. Server replies come
 * back through onSuccess and are told apart by their request tag.
 */
package com.dalvanix.app.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.alibaba.fastjson.JSON
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.activity.ChatActivity
import com.dalvanix.app.adapter.MessageListAdapter
import com.dalvanix.app.bean.MessageList
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FitStateUI
import kotlinx.android.synthetic.main.fragment_fouth.*
import kotlinx.android.synthetic.main.item_kefu.view.*

class FouthFragment :BaseFragment(){
    // Only onRefresh increments this, once for each pull.
    private var refreshTime = 0
    // Rows given to the adapter in initRecyclerview; refresh, load-more and onDestroyView change
    // this list in place.
    private var list = ArrayList<MessageList>()
    private var adapter: MessageListAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_fouth
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The height matches the status bar.
        status_bar_fix.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FitStateUI.getStateBarHeight(activity))
        title!!.text = activity!!.resources.getString(R.string.message)

        // Login is tried only when no session is remembered and the stored phone is non-empty.
        // With an empty phone no attempt is made, and startChat later does nothing.
        if (!ChatClient.getInstance().isLoggedInBefore && App.pref.phone.length > 0) {
            ChatClient.getInstance().login(App.pref.phone, "PASSWORD_PLACEHOLDER", object : Callback {
                override fun onSuccess() {

                    activity!!.runOnUiThread {

                    }

                }

                override fun onProgress(progress: Int, status: String?) {

                }

                override fun onError(code: Int, error: String?) {
                    // The ?. on activity skips the toast when the fragment no longer has an
                    // activity by the time the error arrives.
                    activity?.runOnUiThread { ToastUtils.showToast(activity!!, error) }
                }

            })
        }
        initRecyclerview()
    }

    override fun initData() {

    }

    override fun onClick(view: View) {

    }

    /**
     * 开始会话
     */
    private fun startChat() {
        // Without a logged-in session, tapping the header does nothing.
        if (ChatClient.getInstance().isLoggedInBefore) {
            startActivity((IntentBuilder(context)
                .setTargetClass(ChatActivity::class.java).setServiceIMNumber(App.HX_IM)).build());
        }
    }

    private fun initRecyclerview() {
        // The header is inflated with no parent, and its ll_kefu row starts the chat.
        val inflaterHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_kefu, null).apply {
            ll_kefu.setOnClickListener { startChat() }
        }
        recyclerView.addHeaderView(inflaterHeaderView)
        // One instance is added five times, giving five identical starting rows; refresh and
        // load-more reuse the same object.
        val item = MessageList().apply {
            title = "系统消息"
            time = "2018-06-08"
            content = "您的订单已完成！"
        }
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.isNestedScrollingEnabled = false
        adapter = MessageListAdapter(context!!, list)
        recyclerView.adapter = adapter
        recyclerView.setRefreshProgressStyle(25)
        recyclerView.setLoadingMoreProgressStyle(25)
        recyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                refreshTime++
                Handler().postDelayed({
                    list.clear()
                    for (i in 0..14) {
                        list.add(item)
                    }
                    adapter!!.notifyDataSetChanged()
                    recyclerView.refreshComplete()
                }, 1000)
            }

            override fun onLoadMore() {
                // Each load-more appends 15 rows, so the first load takes the five starting rows
                // to 20 and a second load takes them to 35.
                Handler().postDelayed({
                    for (i in 0..14) {
                        list.add(item)
                    }
                    adapter!!.notifyDataSetChanged()
                    recyclerView.loadMoreComplete()
                }, 1000)
            }

        })
        adapter!!.setOnItemClickListener(object : MessageListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {

            }
        });
    }

    private fun systemMessage() {
        val map = HashMap<String, Any?>()
        map["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.SYSTEMMESSAGE, HttpApi.BASE_URL + HttpApi.SYSTEMMESSAGE, map, this)
    }

    // An empty result is ignored. The code field is read as text and parsed to Int: 0 reads the
    // "list" array, -1 shows msg, and any other code does nothing.
    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            val jsonObject = JSON.parseObject(result)
            when (whereRequest) {
                HttpApi.SYSTEMMESSAGE ->
                    when (jsonObject.get("code").toString().toInt()) {
                        0 -> {
                            jsonObject.getJSONArray("list")
                        }
                        -1 -> ToastUtils.showToast(activity!!, jsonObject.get("msg").toString())
                    }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because the list is emptied here, a recreated view starts again from five rows instead
        // of adding them after the old ones.
        list.clear()
    }
}
