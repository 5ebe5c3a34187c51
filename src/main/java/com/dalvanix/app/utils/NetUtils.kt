/*
 * Walks every interface and address and returns the first IPv4 address that is not loopback. No
 * interfaces, or no match, gives 0.0.0.0.
 */
package com.dalvanix.app.utils

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

object NetUtils {
    /** The first non-loopback IPv4 address of the device (Wi-Fi or mobile). */
    fun getIp(context: Context): String {
        for (ni in NetworkInterface.getNetworkInterfaces() ?: return "0.0.0.0") {
            for (addr in ni.inetAddresses) {
                if (!addr.isLoopbackAddress && addr is Inet4Address) return addr.hostAddress
            }
        }
        return "0.0.0.0"
    }
}
