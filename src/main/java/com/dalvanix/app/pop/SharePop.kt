/*
 * Each media option dismisses the window before calling its OnMediaClick method, so the share
 * handler runs with the pop-up closed. Cancel only dismisses and calls nothing. showPop returns
 * the pop-up so setOnMediaClick can be chained after it. Until a listener is set, the options just
 * close the window.
 */
package com.dalvanix.app.pop

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.dalvanix.app.R

/**
 * Bottom share chooser: WeChat, WeChat Moments, Weibo and QQ. Any choice closes it.
 */
class SharePop(activity: Activity) : PopupWindow(activity) {
    private var onMediaClick: OnMediaClick? = null

    interface OnMediaClick {
        fun onWechatClick()
        fun onMomentsClick()
        fun onWeiboClick()
        fun onQQClick()
    }

    init {
        val view = inflateBottom(activity, R.layout.pop_share)
        view.findViewById<View>(R.id.share_wechat).setOnClickListener {
            dismiss()
            onMediaClick?.onWechatClick()
        }
        view.findViewById<View>(R.id.share_circle).setOnClickListener {
            dismiss()
            onMediaClick?.onMomentsClick()
        }
        view.findViewById<View>(R.id.share_weibo).setOnClickListener {
            dismiss()
            onMediaClick?.onWeiboClick()
        }
        view.findViewById<View>(R.id.share_qq).setOnClickListener {
            dismiss()
            onMediaClick?.onQQClick()
        }
        view.findViewById<View>(R.id.share_cancel).setOnClickListener { dismiss() }
    }

    fun showPop(anchor: View): SharePop {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        return this
    }

    fun setOnMediaClick(l: OnMediaClick) {
        onMediaClick = l
    }
}
