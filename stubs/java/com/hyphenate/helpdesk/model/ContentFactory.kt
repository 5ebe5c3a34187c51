// Stand-in for the Easemob helpdesk message cards (com.hyphenate.helpdesk.model): visitor info, product track and order cards, and agent info.
package com.hyphenate.helpdesk.model

import com.hyphenate.chat.Message

open class Content {
    internal val fields = LinkedHashMap<String, String>()

    internal fun put(name: String, value: String?) {
        fields[name] = value ?: ""
    }
}

class VisitorInfo : Content() {
    fun name(name: String?) = apply { put("name", name) }
    fun nickName(nickName: String?) = apply { put("nickName", nickName) }
    fun companyName(companyName: String?) = apply { put("companyName", companyName) }
    fun description(description: String?) = apply { put("description", description) }
    fun qq(qq: String?) = apply { put("qq", qq) }
    fun email(email: String?) = apply { put("email", email) }
}

class VisitorTrack : Content() {
    fun title(title: String?) = apply { put("title", title) }
    fun price(price: String?) = apply { put("price", price) }
    fun desc(desc: String?) = apply { put("desc", desc) }
    fun imageUrl(imageUrl: String?) = apply { put("imageUrl", imageUrl) }
    fun itemUrl(itemUrl: String?) = apply { put("itemUrl", itemUrl) }
}

class OrderInfo : Content() {
    fun title(title: String?) = apply { put("title", title) }
    fun orderTitle(orderTitle: String?) = apply { put("orderTitle", orderTitle) }
    fun price(price: String?) = apply { put("price", price) }
    fun desc(desc: String?) = apply { put("desc", desc) }
    fun imageUrl(imageUrl: String?) = apply { put("imageUrl", imageUrl) }
    fun itemUrl(itemUrl: String?) = apply { put("itemUrl", itemUrl) }
}

object ContentFactory {
    @JvmStatic
    fun createVisitorInfo(content: String?) = VisitorInfo()

    @JvmStatic
    fun createVisitorTrack(content: String?) = VisitorTrack()

    @JvmStatic
    fun createOrderInfo(content: String?) = OrderInfo()
}

class AgentInfo(val nickname: String, val avatar: String)

object MessageHelper {
    /** No agent takes part here, so no message carries agent info. */
    @JvmStatic
    fun getAgentInfo(message: Message?): AgentInfo? = null
}
