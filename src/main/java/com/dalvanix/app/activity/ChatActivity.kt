/*
 * Hosts the chat screen. On setup it tints the status bar, registers with AppManager and attaches
 * a CustomChatFragment. It sends a track message when App.tempData.issend is 1. It then adds a
 * ChatClient message listener that only logs incoming and command messages.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.ChatManager
import com.hyphenate.chat.Message
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.help.CustomChatFragment
import com.dalvanix.app.utils.ChatUtils
import com.dalvanix.app.utils.LogUtils
import com.dalvanix.app.utils.StatusBarUtils

class ChatActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(
            this,
            resources.getColor(R.color.login_typeface_blue)
        )
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    /**
     * 初始化view
     */
    private fun initViews() {

        var chatFragment = CustomChatFragment()
        // The fragment receives the exact extras this activity was launched with, so anything the
        // caller put in the intent reaches it.
        chatFragment.arguments = intent.extras
        // A screen rebuilt after rotation already holds the restored fragment.
        if (supportFragmentManager.findFragmentById(R.id.container) == null)
            supportFragmentManager.beginTransaction().add(R.id.container, chatFragment).commit()

        // Only the value 1 triggers the send; any other value skips it.
        if (App.tempData.issend == 1) {
            ChatUtils.sendTrackMessage()
        }
        // A new listener is added each time initViews runs; the status-update and sent callbacks
        // do nothing.
        ChatClient.getInstance().chat.addMessageListener(object : ChatManager.MessageListener {
            override fun onMessage(msgs: List<Message>?) {
                var msgContent = msgs!!.get(0).body
                LogUtils.i(msgs)
            }

            override fun onCmdMessage(msgs: MutableList<Message>?) {
                LogUtils.i(msgs)
            }

            override fun onMessageStatusUpdate() {

            }

            override fun onMessageSent() {
            }

        })
    }

    override fun initData() {

    }

}
