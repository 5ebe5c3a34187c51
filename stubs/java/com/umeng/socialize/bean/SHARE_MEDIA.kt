// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean): the platforms, as constants rather than an enum since the callers' `when`s name only some.
package com.umeng.socialize.bean

/**
 * Unlike Umeng's enum, there are no values() or ordinal.
 */
class SHARE_MEDIA private constructor(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val WEIXIN = SHARE_MEDIA("WEIXIN")
        @JvmField val WEIXIN_CIRCLE = SHARE_MEDIA("WEIXIN_CIRCLE")
        @JvmField val QQ = SHARE_MEDIA("QQ")
        @JvmField val SINA = SHARE_MEDIA("SINA")
        @JvmField val FACEBOOK = SHARE_MEDIA("FACEBOOK")
        @JvmField val TWITTER = SHARE_MEDIA("TWITTER")
    }
}
