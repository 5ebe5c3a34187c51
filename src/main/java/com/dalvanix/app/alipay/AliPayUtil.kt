/*
 * Runs one Alipay payment. pay starts a worker thread that calls the SDK with the order string,
 * takes resultStatus from the returned map and hands it to the listener on the UI thread. The
 * listener is read only at that point, so it can be set any time before the result arrives.
 */
package com.dalvanix.app.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * Pays a signed Alipay order string through the Alipay SDK. The SDK call blocks, so it runs on its
 * own thread; the result comes back on the main thread. Status "9000" is success, anything else
 * (cancel, failure, pending) goes to failed.
 */
class AliPayUtil(private val activity: Activity, private val orderInfo: String) {
    private var listener: AliPayListener? = null

    interface AliPayListener {
        fun success(resultStatus: String)
        fun failed(resultStatus: String)
    }

    fun setAliPayListener(listener: AliPayListener) {
        this.listener = listener
    }

    fun pay() {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            // A null map or a missing key becomes an empty string, which is not "9000" and so goes
            // to failed.
            val resultStatus = result?.get("resultStatus") ?: ""
            activity.runOnUiThread {
                if (resultStatus == "9000") {
                    listener?.success(resultStatus)
                } else {
                    listener?.failed(resultStatus)
                }
            }
        }.start()
    }
}
