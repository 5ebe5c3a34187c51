// Stand-in for Umeng share's DeviceConfig (com.umeng.socialize.utils): the application context kept by UMShareAPI.get.
package com.umeng.socialize.utils

import android.content.Context

object DeviceConfig {
    @JvmStatic
    var context: Context? = null
}
