// Stand-in for the Easemob helpdesk UI kit's IntentBuilder and UserUtil (com.hyphenate.helpdesk.easeui.util): builds the chat screen's intent.
package com.hyphenate.helpdesk.easeui.util

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.model.VisitorInfo

class IntentBuilder(private val context: Context?) {
    private var targetClass: Class<*>? = null
    private var showUserNick = false
    private var serviceIMNumber = ""
    private var visitorInfo: VisitorInfo? = null

    fun setTargetClass(targetClass: Class<*>) = apply { this.targetClass = targetClass }

    fun setShowUserNick(showUserNick: Boolean) = apply { this.showUserNick = showUserNick }

    fun setServiceIMNumber(serviceIMNumber: String) = apply { this.serviceIMNumber = serviceIMNumber }

    fun setVisitorInfo(visitorInfo: VisitorInfo) = apply { this.visitorInfo = visitorInfo }

    /** The chat screen reads the service number and, when nicks are shown, the visitor's nick name. */
    fun build(): Intent {
        val intent = Intent(context, targetClass)
        intent.putExtra(EXTRA_IM_NUMBER, serviceIMNumber)
        if (showUserNick) intent.putExtra(EXTRA_NICK, visitorInfo?.fields?.get("nickName"))
        return intent
    }

    companion object {
        const val EXTRA_IM_NUMBER = "im_number"
        const val EXTRA_NICK = "user_nick"
    }
}

object UserUtil {
    @JvmStatic
    fun setAgentNickAndAvatar(context: Context?, message: Message?, userAvatarView: ImageView?, usernickView: TextView?) {
        usernickView?.text = message?.from
    }
}
