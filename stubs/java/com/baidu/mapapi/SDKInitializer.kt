// Stand-in for the Baidu map SDK's SDKInitializer and CoordType (com.baidu.mapapi): the stand-in map needs no set-up and uses bd09ll only.
package com.baidu.mapapi

import android.content.Context

enum class CoordType { BD09LL }

object SDKInitializer {
    @JvmStatic
    fun initialize(context: Context) {}

    @JvmStatic
    fun setCoordType(type: CoordType) {}
}
