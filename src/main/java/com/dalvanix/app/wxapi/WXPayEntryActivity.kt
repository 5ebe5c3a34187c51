/*
 * Passes the Intent that starts or reuses this activity to the WeChat SDK, which calls back onReq
 * or onResp on this activity. A pay response becomes an EventBus message, and the activity then
 * closes.
 */
package com.dalvanix.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * Started by the WeChat SDK with the pay result. Error code 0 posts WX_PAY_SUCCESS, anything else
 * WX_PAY_FAIL, for the order screens; the order itself is only ever marked paid by the server.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, App.WX_APP_ID).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored Intent so later getIntent calls see the new result; the SDK is
        // handed that same Intent.
        setIntent(intent)
        WXAPIFactory.createWXAPI(this, App.WX_APP_ID).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Responses other than PayResp post nothing, but the activity finishes either way, so it
        // never stays on screen.
        if (resp is PayResp) {
            val message = if (resp.errCode == BaseResp.ErrCode.ERR_OK) HttpApi.WX_PAY_SUCCESS else HttpApi.WX_PAY_FAIL
            EventBus.getDefault().post(MessageEvent(message))
        }
        finish()
    }
}
