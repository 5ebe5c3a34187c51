// Stand-in for the Baidu location SDK (com.baidu.location): the fix comes from the system properties baidu.location.lat / baidu.location.lng.
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class BDLocation(val latitude: Double, val longitude: Double, val locType: Int) {
    companion object {
        const val TypeNetWorkLocation = 161
        const val TypeServerError = 167
    }
}

interface BDLocationListener {
    fun onReceiveLocation(location: BDLocation?)
}

class LocationClientOption {
    enum class LocationMode { Battery_Saving }

    @JvmField
    var openGps = false
    internal var scanSpan = 0

    /** Milliseconds between fixes; below 1000 a single fix is given. */
    fun setScanSpan(scanSpan: Int) {
        this.scanSpan = scanSpan
    }

    fun setOpenGps(openGps: Boolean) {
        this.openGps = openGps
    }

    // The remaining options shape a real device's fix and change nothing here.
    fun setLocationMode(mode: LocationMode) {}
    fun setCoorType(coorType: String) {}
    fun setNeedDeviceDirect(need: Boolean) {}
    fun setIsNeedAddress(need: Boolean) {}
    fun setLocationNotify(notify: Boolean) {}
    fun setIsNeedLocationDescribe(need: Boolean) {}
    fun setIsNeedLocationPoiList(need: Boolean) {}
    fun setIgnoreKillProcess(ignore: Boolean) {}
    fun SetIgnoreCacheException(ignore: Boolean) {}
    fun setEnableSimulateGps(enable: Boolean) {}
}

/** Delivers the configured position on the main thread after start(), then every scan span. */
class LocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<BDLocationListener>()
    var locOption = LocationClientOption()

    private val fix = object : Runnable {
        override fun run() {
            // Every fix has type TypeNetWorkLocation. Unlike the real client, this one never
            // reports a failure type such as TypeServerError, and openGps changes nothing.
            val location = BDLocation(setting("baidu.location.lat", 39.915), setting("baidu.location.lng", 116.404),
                    BDLocation.TypeNetWorkLocation)
            for (listener in ArrayList(listeners)) listener.onReceiveLocation(location)
            if (locOption.scanSpan >= 1000) handler.postDelayed(this, locOption.scanSpan.toLong())
        }
    }

    private fun setting(name: String, default: Double) = System.getProperty(name)?.toDoubleOrNull() ?: default

    fun registerLocationListener(listener: BDLocationListener) {
        listeners.add(listener)
    }

    fun unRegisterLocationListener(listener: BDLocationListener) {
        listeners.remove(listener)
    }

    fun start() {
        handler.removeCallbacks(fix)
        handler.post(fix)
    }

    fun stop() {
        handler.removeCallbacks(fix)
    }
}
