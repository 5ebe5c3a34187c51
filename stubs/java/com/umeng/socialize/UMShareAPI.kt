// Stand-in for Umeng share and sign-in (com.umeng.socialize): no WeChat or QQ app is installed here, so every share or sign-in reports that.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.DeviceConfig

interface UMShareListener {
    fun onStart(platform: SHARE_MEDIA)
    fun onResult(platform: SHARE_MEDIA)
    fun onError(platform: SHARE_MEDIA, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA)
}

interface UMAuthListener {
    fun onStart(platform: SHARE_MEDIA)
    fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>)
    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

/** The platform keys matter only to the real service. */
object PlatformConfig {
    @JvmStatic
    fun setWeixin(appId: String, appSecret: String) {}

    @JvmStatic
    fun setQQZone(appId: String, appKey: String) {}
}

class UMShareAPI private constructor() {
    /** Whether the platform's app is installed: none is here. */
    fun isInstall(activity: Activity, platform: SHARE_MEDIA) = false

    /**
     * Empty here, so the listener is never called, whereas the real SDK reports the removed
     * authorisation through it.
     */
    fun deleteOauth(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener?) {}

    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        listener.onError(platform, ACTION_GET_PROFILE, IllegalStateException("$platform app is not installed"))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private const val ACTION_GET_PROFILE = 2
        private val instance = UMShareAPI()

        @JvmStatic
        fun get(context: Context?): UMShareAPI {
            if (context != null) DeviceConfig.context = context.applicationContext
            return instance
        }
    }
}

class ShareAction(activity: Activity) {
    private var platform: SHARE_MEDIA? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA): ShareAction {
        this.platform = platform
        return this
    }

    fun setCallback(listener: UMShareListener): ShareAction {
        this.listener = listener
        return this
    }

    /**
     * Drops the media here, whereas the real ShareAction attaches it to the content being shared.
     */
    fun withMedia(media: UMWeb?): ShareAction = this

    fun share() {
        val platform = platform ?: return
        listener?.onStart(platform)
        listener?.onError(platform, IllegalStateException("$platform app is not installed"))
    }
}
