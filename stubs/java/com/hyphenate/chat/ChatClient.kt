// Stand-in for the Easemob helpdesk chat service (com.hyphenate.chat): accounts, login and sent messages kept in memory; no agent ever replies.
package com.hyphenate.chat

import android.content.Context
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.model.Content

class ChatClient private constructor() {
    class Options {
        var appkey = ""
        var tenantId = ""
    }

    private val accounts = HashMap<String, String>()
    internal var currentUser: String? = null
        private set
    val chat = ChatManager()

    val isLoggedInBefore: Boolean
        get() = currentUser != null

    fun init(context: Context?, options: Options) = true

    fun createAccount(username: String, password: String, callback: Callback?) {
        if (accounts.containsKey(username)) {
            callback?.onError(USER_ALREADY_EXIST, "user already exists")
            return
        }
        accounts[username] = password
        callback?.onSuccess()
    }

    fun login(username: String, password: String, callback: Callback?) {
        if (accounts[username] != password) {
            callback?.onError(USER_AUTHENTICATION_FAILED, "wrong user name or password")
            return
        }
        currentUser = username
        callback?.onSuccess()
    }

    fun logout(unbindToken: Boolean, callback: Callback?) {
        currentUser = null
        callback?.onSuccess()
    }

    companion object {
        internal const val USER_NOT_LOGIN = 201
        private const val USER_AUTHENTICATION_FAILED = 202
        private const val USER_ALREADY_EXIST = 203
        private val instance = ChatClient()

        @JvmStatic
        fun getInstance() = instance
    }
}

class ChatManager internal constructor() {
    interface MessageListener {
        fun onMessage(msgs: List<Message>?)
        fun onCmdMessage(msgs: MutableList<Message>?)
        fun onMessageStatusUpdate()
        fun onMessageSent()
    }

    internal val messages = ArrayList<Message>()
    private val listeners = ArrayList<MessageListener>()

    fun addMessageListener(listener: MessageListener) {
        listeners.add(listener)
    }

    /** Keeps the message as sent by the logged-in user. */
    fun sendMessage(message: Message, callback: Callback?) {
        val user = ChatClient.getInstance().currentUser
        if (user == null) {
            callback?.onError(ChatClient.USER_NOT_LOGIN, "not logged in")
            return
        }
        message.from = user
        messages.add(message)
        callback?.onSuccess()
        for (listener in ArrayList(listeners)) listener.onMessageSent()
    }
}

class Message private constructor(val to: String, val body: String) {
    enum class Direct { SEND, RECEIVE }

    var from = ""
        internal set
    private var content: Content? = null

    /** Every message here is one the user sent. */
    fun direct() = Direct.SEND

    fun addContent(content: Content) {
        this.content = content
    }

    /** The text, or the lines of an attached card. */
    internal fun text() = if (body.isNotEmpty()) body else content?.fields?.values?.filter { it.isNotEmpty() }?.joinToString("\n") ?: ""

    companion object {
        @JvmStatic
        fun createTxtSendMessage(content: String, to: String) = Message(to, content)
    }
}
