/*
 * Wraps the customer-service chat SDK for the app's signed-in user, who is identified by the phone
 * number and nickname stored in App.pref. registerHX creates the chat account, and startChat logs
 * in if needed and opens ChatActivity aimed at the service number App.HX_IM. setEaseUIProvider
 * installs the rule for showing names and avatars in chat. The send functions post product, order
 * or visitor cards to that same service number, built from App.tempData or App.pref.
 */
package com.dalvanix.app.utils

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.easeui.util.UserUtil
import com.hyphenate.helpdesk.model.ContentFactory
import com.hyphenate.helpdesk.model.MessageHelper
import com.dalvanix.app.R
import com.dalvanix.app.activity.ChatActivity
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi

object ChatUtils {

    /**
     * Uses the stored phone number as the account name and passes no callback, so success or
     * failure is never observed here.
     */
    fun registerHX() {
        ChatClient.getInstance().createAccount(App.pref.phone, "123456", null)
    }

    fun startChat(context: Context) {
        // The login is only attempted when no earlier session exists, and its callback is null.
        // The activity below is therefore started whatever the login's outcome.
        if (!ChatClient.getInstance().isLoggedInBefore) { //先检测判断是否已经登录过SDK
            ChatClient.getInstance().login(App.pref.phone, "123456", null)
        }

        //访客信息通过ContentFactory.createVisitorInfo()构建
        val info = ContentFactory.createVisitorInfo(null)
                .companyName("")
                .description("")
                .name(App.pref.pnickname)
                .nickName(App.pref.pnickname)

        // The visitor info built above goes into the intent, so the agent sees the user's nickname
        // when the chat opens.
        val intent = IntentBuilder(context)
                .setTargetClass(ChatActivity::class.java)
                .setShowUserNick(true)
                .setServiceIMNumber(App.HX_IM)
                .setVisitorInfo(info)//访客信息设置
                .build()
        context.startActivity(intent)
    }

    fun setEaseUIProvider() {
        UIProvider.getInstance().setUserProfileProvider (object : UIProvider.UserProfileProvider {
            override fun setNickAndAvatar(context: Context?, message: Message?, userAvatarView: ImageView?, usernickView: TextView?) {
                // Assumes a non-null message; the !! throws otherwise. Received messages show the
                // agent, and all others show the local user.
                if (message!!.direct() == Message.Direct.RECEIVE) {
                    // 设置坐席昵称和头像
                    UserUtil.setAgentNickAndAvatar(context, message, userAvatarView, usernickView)
                    val agentInfo = MessageHelper.getAgentInfo(message)
                    if (usernickView != null) {
                        // The sender id is the fallback, and it is replaced only when the agent
                        // info has a non-empty nickname.
                        usernickView.text = message.from
                        if (agentInfo != null) {
                            if (agentInfo.nickname.length > 0) {
                                usernickView.text = agentInfo.nickname
                            }
                        }
                    }
                    if (userAvatarView != null) {
                        if (agentInfo != null) {
                            // An absent agent info, an empty avatar, or an empty URL each fall
                            // back to the bundled default avatar.
                            if (agentInfo.avatar.length > 0) {
                                //坐席图像地址的获取及使用
                                val url = agentInfo.avatar
                                if (url == null || TextUtils.isEmpty(url)) {
                                    userAvatarView.setImageResource(R.mipmap.default_avatar)
                                } else {
                                    var imgUrl = url
                                    if (!(imgUrl.startsWith("http"))) {
                                        imgUrl = "http:$imgUrl"
                                    }
                                    GlideUtils.loadCirclePic(context, imgUrl, userAvatarView)
                                }
                            } else {
                                userAvatarView.setImageResource(R.mipmap.default_avatar)
                            }
                        } else {
                            userAvatarView.setImageResource(R.mipmap.default_avatar)
                        }
                    }
                } else {
                    //显示访客头像及昵称
                    if (userAvatarView != null) {
                        // A stored avatar containing "http" is used as it is. Otherwise it is
                        // treated as a path relative to HttpApi.IMAGE_URL, so "a.png" loads
                        // IMAGE_URL + "a.png".
                        GlideUtils.loadCirclePic(context, if(App.pref.avatar.contains("http")) App.pref.avatar else HttpApi.IMAGE_URL + App.pref.avatar, userAvatarView)

                    }
                    if (usernickView != null) {
                        usernickView.text = App.pref.pnickname
                    }
                }
            }
        })
    }

    /**
     * Reads every product field from App.tempData, so those fields must be filled before calling.
     */
    fun sendTrackMessage() {
        //VisitorTrack构建发送
        val track = ContentFactory.createVisitorTrack(null)
                .title(App.tempData.productTitle)
                .price("￥" + App.tempData.productPrice)
                .desc(App.tempData.productInfo)
                .imageUrl(App.tempData.productPic)
                .itemUrl(App.tempData.productUrl)
        // The text body is empty, and the track card travels as the message's attached content.
        val message: Message = Message.createTxtSendMessage("", App.HX_IM)
        message.addContent(track)
        ChatClient.getInstance().chat.sendMessage(message, null)
    }

    /**
     * 发送订单信息
     */
    fun sendOrderMessage() {
        //订单信息通过ContentFactory.createOrderInfo()构建
        val info = ContentFactory.createOrderInfo(null)
                .title(App.tempData.productTitle)
                .orderTitle("订单号:" + App.tempData.orderNo)
                .price("￥" + App.tempData.price)
                .desc(App.tempData.productInfo)
                .imageUrl(App.tempData.productPic)
                .itemUrl(App.tempData.productUrl)

        // Same empty-text carrier as the track message, with the order number and price taken from
        // App.tempData.
        val message: Message = Message.createTxtSendMessage("", App.HX_IM)
        message.addContent(info)
        ChatClient.getInstance().chat.sendMessage(message, null)
    }

    /**
     * 发送个人信息
     */
    fun sendVisitorInfo() {
        //访客信息通过ContentFactory.createVisitorInfo()构建
        val info = ContentFactory.createVisitorInfo(null)
                .nickName(App.pref.pnickname)
                .companyName("")
                .description("")
                .qq("")
                .email("")
                .name(App.pref.pnickname)

        // Sends the same nickname-based visitor info that startChat puts into the intent, this
        // time as a chat message.
        val message: Message = Message.createTxtSendMessage("", App.HX_IM)
        message.addContent(info)
        ChatClient.getInstance().chat.sendMessage(message, null)
    }

}
