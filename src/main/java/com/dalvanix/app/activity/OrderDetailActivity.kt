/*
 * Shows one order, chosen by the recordNum extra, and drives the buyer's next step on it: paying
 * by WeChat or Alipay, contacting the seller, confirming receipt, viewing logistics, or asking a
 * refund for one product. Every server call goes through HttpApi.requestHttpPost with a tag
 * constant and this activity as callback, and onSuccess branches on that tag to parse the JSON
 * reply with fastjson. getDetail is the hub: its reply fills productList, the amount and logistics
 * fields and orderStatus, and each successful action or payment calls it again and broadcasts
 * REFRESH_ORDER_COUNT. orderStatus, set only from that reply, decides both the labels shown and
 * what the text_pay button does.
 */
package com.dalvanix.app.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.dalvanix.app.R
import com.dalvanix.app.adapter.OrderDetailAdapter
import com.dalvanix.app.adapter.ReasonListAdapter
import com.dalvanix.app.alipay.AliPayUtil
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.OrderDetail
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.pop.PayPop
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.ChatUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.NetUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.utils.SystemUtils
import com.dalvanix.app.utils.WXUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.HashMap
import java.util.TreeMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailActivity : BaseActivity() {
    /**
     * Order number from the launching intent; it keys getDetail, confirmationReceipt, wechatSign
     * and the prepay request.
     */
    private var recordNum = ""
    /**
     * Amount payable, copied from the detail reply's totalPrice; it stays 0.0 until that reply
     * arrives, so the payment requests depend on getDetail having succeeded first.
     */
    private var total = 0.0

    /**
     * Backing list of the adapter, indexed by click position for refunds; it is cleared and
     * refilled in place so the adapter keeps the same list object.
     */
    val productList = ArrayList<OrderDetail.ResultBean.ChildListBean>()
    private var adapter: OrderDetailAdapter? = null
    /**
     * Set to 2 when WeChat is picked in the pay popup and to 1 for Alipay.
     */
    private var payType = 1
    /**
     * Created and registered with App.WX_APP_ID in initView; WXPay dereferences it with !!, so
     * WXPay must not run before initView.
     */
    private var msgApi: IWXAPI? = null
    /**
     * Filled only by the WX_PREPAY reply; WXPay takes its prepayId argument from the WECHAT_SIGN
     * reply instead.
     */
    private var prepayId = ""
    /**
     * Fresh 32-character nonce made on each getPrePayId call.
     */
    private var randomStr = ""
    private var title = ""
    private var reason = ""
    /**
     * Holds the order's commonId from the detail reply and is sent as unitNo in both signing
     * requests.
     */
    private var unitId = ""
    private var rate = "1"
    private var commonId = ""
    /**
     * Carried from the detail reply to LogisticsActivity through a Bundle.
     */
    private var logisticsName = ""
    private var logisticsNum = ""
    /**
     * Last state from the detail reply; the default 1 means that before any reply text_pay behaves
     * as the pay button.
     */
    private var orderStatus = 1
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Registers on EventBus so Event receives WX_PAY_SUCCESS, and reads recordNum through
     * extras!!, so the launching intent must carry extras with that key. The WeChat handle is
     * registered here, before initViews wires the buttons that can lead to WXPay.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this, this.resources.getColor(R.color.white))
        EventBus.getDefault().register(this)
        AppManager.getAppManager().addActivity(this)
        val extras = intent.extras
        recordNum = extras!!.getString("recordNum")
        msgApi = WXAPIFactory.createWXAPI(this, null)
        msgApi!!.registerApp(App.WX_APP_ID)
        initViews()
    }

    /**
     * Loads the order; the reply is handled in onSuccess, which uses adapter!!, so initViews must
     * have built the adapter by the time it arrives.
     */
    override fun initData() {
        getDetail()
    }

    private fun initViews() {
        // These four views share onClick, which dispatches on the view id.
        findViewById<View>(R.id.text_pay).setOnClickListener(this)
        findViewById<View>(R.id.text_logistics).setOnClickListener(this)
        findViewById<View>(R.id.iv_left).setOnClickListener(this)
        findViewById<View>(R.id.text_order_no).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image_arrow).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_left).setImageResource(R.mipmap.left_arrow_g)
        findViewById<TextView>(R.id.tv_center).text = "订单详情"

        // Fixed refund reasons later shown by ReasonListAdapter; reasonList is initialised at
        // construction, so it already exists when this runs.
        reasonList.add("我不想买了")
        reasonList.add("信息填写错误,重新拍")
        reasonList.add("买家缺货")
        reasonList.add("其他原因")
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // With nested scrolling off, the RecyclerView leaves scrolling to an enclosing scroll
        // container instead of scrolling on its own.
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        adapter = OrderDetailAdapter(this, productList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Only a product whose state is 5 opens the refund dialog; taps on any other product do
        // nothing. pos indexes productList directly.
        adapter!!.setOnItemClickListener(object : OrderDetailAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                val data = productList[pos]
                if (data.state == 5) {
                    showReasonDialog(pos)
                }
            }
        })
    }

    /**
     * The first argument is the tag that onSuccess later receives as whereRequest; this reply is
     * handled under ORDERDETAIL.
     */
    private fun getDetail() {
        val params = HashMap<String, Any>()
        params.put("recordNum", recordNum)
        HttpApi.requestHttpPost(
            HttpApi.ORDERDETAIL,
            HttpApi.BASE_URL + HttpApi.ORDERDETAIL,
            params,
            this
        )
    }

    /**
     * Asks the server to move the order to state "5" for the logged-in user App.pref.pid; on code
     * "0" onSuccess reloads the detail.
     */
    private fun confirmationReceipt() {
        val params = HashMap<String, Any>()
        params.put("regUserId", App.pref.pid)
        params.put("recordNum", recordNum)
        params.put("state", "5")
        HttpApi.requestHttpPost(
            HttpApi.CONFIRMATIONRECEIPT,
            HttpApi.BASE_URL + HttpApi.CONFIRMATIONRECEIPT,
            params,
            this
        )
    }

    /**
     * Posts a refund for one product id with the reason held in App.tempData.reason. An empty
     * reason stops here with a toast and no request; showReasonDialog clears that value before
     * each dialog, so the reason has to be set after the dialog opens.
     */
    fun refund(orderId: String) {
        val value = App.tempData.reason
        if (value.isEmpty()) {
            ToastUtils.showToast(this, "请选择退款原因")
            return
        }

        val params = HashMap<String, Any>()
        params.put("orderId", orderId)
        params.put("describes", value)
        HttpApi.requestHttpPost(
            HttpApi.REFUND,
            HttpApi.BASE_URL + HttpApi.REFUND,
            params,
            this
        )
    }

    /**
     * Requests a signed Alipay order string; the amount is total as loaded, without the rate and
     * x100 scaling used in getPrePayId. The reply's data goes to alipay.
     */
    private fun alipaySign() {
        val params = HashMap<String, Any>()
        params.put("body", title)
        params.put("subject", title)
        params.put("unitNo", unitId)
        params.put("totalAmount", total)
        HttpApi.requestHttpPost(
            HttpApi.ALIPAY_SIGN,
            HttpApi.BASE_URL + HttpApi.ALIPAY_SIGN,
            params,
            this
        )
    }

    /**
     * Requests ready-signed WeChat app-pay parameters; the WECHAT_SIGN branch of onSuccess unpacks
     * them and calls WXPay. This is the path the pay popup takes.
     */
    private fun wechatSign() {
        val params = HashMap<String, Any>()
        params.put("recordNum", recordNum)
        params.put("title", title)
        params.put("unitNo", unitId)
        params.put("price", total)
        params.put("ip", NetUtils.getIp(this))
        HttpApi.requestHttpPost(
            HttpApi.WECHAT_SIGN,
            HttpApi.BASE_URL + HttpApi.WECHAT_SIGN,
            params,
            this
        )
    }

    /**
     * Passes the server-signed fields unchanged to the WeChat SDK, which opens WeChat to pay. The
     * outcome comes back asynchronously; this activity reacts to it only through the
     * WX_PAY_SUCCESS event in Event.
     */
    private fun WXPay(
        appId: String,
        partnerId: String,
        prepayId: String,
        nonceStr: String,
        timeStamp: String,
        sign: String
    ) {
        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        // "Sign=WXPay" is the fixed package value of a WeChat app-pay request.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign
        msgApi!!.sendReq(req)
    }

    /**
     * Builds a prepay request in a TreeMap, so its keys go out in ascending name order. It is
     * posted to the WECHAT_SIGN address but tagged WX_PREPAY, so its reply takes the WX_PREPAY
     * branch of onSuccess, which only stores prepayId and starts no payment.
     */
    fun getPrePayId() {
        randomStr = WXUtils.getRandomString(32)
        // Joins pid, email, phone and recordNum with commas; it is sent as the detail field.
        val attach = App.pref.pid + "," + App.pref.email + "," + App.pref.phone + "," + recordNum
        // amount in the smallest currency unit
        val money_str = Math.round(total * rate.toDouble() * 100).toInt().toString() + ""
        val params = TreeMap<String, Any>()
        params.put("appid", App.WX_APP_ID)
        params.put("body", title)
        params.put("detail", attach)
        params.put("mch_id", App.WX_MCH_ID)
        params.put("nonce_str", randomStr)
        params.put("notify_url", HttpApi.WX_PAY_CALLBACK)
        params.put("out_trade_no", recordNum)
        params.put("attach", commonId)
        // The fee goes as an integer; for example total 0.29 with rate "1" gives 0.29*100 =
        // 28.999999999999996 in double arithmetic, which Math.round turns into 29 where plain
        // truncation would give 28.
        params.put("total_fee", money_str.toInt())
        params.put("trade_type", "APP")
        params.put("spbill_create_ip", NetUtils.getIp(this))
        // The shop server places the prepay order for this record and signs it with the merchant
        // key, which the app does not hold.
        params.put("recordNum", recordNum)
        HttpApi.requestHttpPost(HttpApi.WX_PREPAY, HttpApi.BASE_URL + HttpApi.WECHAT_SIGN, params, this)
    }

    /**
     * Every reply arrives here. An empty result is dropped silently, and each branch acts only on
     * code "0", or on "-1" with a toast of msg; other codes are ignored.
     */
    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            if (whereRequest == HttpApi.ORDERDETAIL) {
                // fastjson maps the reply onto OrderDetail; bean!! below throws if code is "0" but
                // result is absent.
                val orderDetail = JSON.parseObject(result, OrderDetail::class.java)
                val bean = orderDetail?.result
                when (orderDetail.code) {
                    "0" -> {
                        // Clearing and refilling keeps the adapter's list reference, so
                        // notifyDataSetChanged is enough to redraw.
                        productList.clear()
                        productList.addAll(bean!!.childList)
                        adapter!!.notifyDataSetChanged()
                        title = bean.goodsNames
                        unitId = bean.commonId
                        // total takes totalPrice, the figure shown in text_actual, and that is
                        // what both payment paths charge.
                        total = bean.totalPrice
                        logisticsName = bean.logisticsName
                        logisticsNum = bean.logisticsNum

                        findViewById<TextView>(R.id.text_name).text = "收件人: " + bean.buyNickname
                        findViewById<TextView>(R.id.text_phone).text = "联系电话: " + bean.phone
                        findViewById<TextView>(R.id.text_address).text =
                            "收货地址: " + bean.userAddress
                        findViewById<TextView>(R.id.text_total).text =
                            "￥" + FormatUtils.formatDouble2(bean.sumPrice)
                        findViewById<TextView>(R.id.text_postage).text =
                            "+ ￥" + FormatUtils.formatDouble2(bean.totalPostAge)
                        findViewById<TextView>(R.id.text_discount).text =
                            "- ￥" + FormatUtils.formatDouble2(bean.totalCouponAmount)
                        findViewById<TextView>(R.id.text_actual).text =
                            "￥" + FormatUtils.formatDouble2(bean.totalPrice)
                        findViewById<TextView>(R.id.text_order_no).text =
                            "订单编号: " + bean.recordNum
                        findViewById<TextView>(R.id.text_order_time).text =
                            "创建时间: " + bean.createDate

                        orderStatus = bean.state
                        // States 1 to 8 each set the status label and which bottom buttons show;
                        // any other value leaves the views as they were. State 1 sets text_pay's
                        // text but not its visibility, so it keeps what the layout or an earlier
                        // reply left. State 2 turns text_pay into contacting the seller, 3 into
                        // confirming receipt, and from 3 on the logistics button shows.
                        when (orderStatus) {
                            1 -> {
                                findViewById<TextView>(R.id.text_order_status).text = "等待买家付款"
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.GONE
                                findViewById<TextView>(R.id.text_pay).text = "付款"
                            }
                            2 -> {
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.GONE
                                findViewById<TextView>(R.id.text_pay).text = "联系卖家"
                                findViewById<TextView>(R.id.text_order_status).text = "等待卖家发货"
                            }
                            3 -> {
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).text = "确认收货"
                                findViewById<TextView>(R.id.text_order_status).text = "卖家已发货"
                            }
                            // From state 4 on, text_pay is hidden, so the when in onClick never
                            // reaches these states.
                            4 -> {
                                findViewById<TextView>(R.id.text_order_status).text = "卖家已收货"
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).visibility = View.GONE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.VISIBLE
                            }
                            5 -> {
                                findViewById<TextView>(R.id.text_order_status).text = "订单完成"
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).visibility = View.GONE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.VISIBLE
                            }
                            6 -> {
                                findViewById<TextView>(R.id.text_order_status).text = "等待卖家退款"
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).visibility = View.GONE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.VISIBLE
                            }
                            7 -> {
                                findViewById<TextView>(R.id.text_order_status).text = "卖家已退款"
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).visibility = View.GONE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.VISIBLE
                            }
                            8 -> {
                                findViewById<TextView>(R.id.text_order_status).text = "退款失败"
                                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_pay).visibility = View.GONE
                                findViewById<TextView>(R.id.text_logistics).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else if (whereRequest == HttpApi.CONFIRMATIONRECEIPT) {
                val jsonObject = JSON.parseObject(result)
                // code is read through toString, so a numeric 0 and a string "0" both match "0".
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        // Reloading makes status and buttons follow the new state, and the
                        // broadcast tells other screens to refresh their order counts.
                        getDetail()
                        sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            } else if (whereRequest == HttpApi.REFUND) {
                val jsonObject = JSON.parseObject(result)
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        // An accepted refund refreshes the same way; the refunded product's new
                        // state is then rendered from the fresh detail reply.
                        getDetail()
                        sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            } else if (whereRequest == HttpApi.ALIPAY_SIGN) {
                val jsonObject = JSON.parseObject(result)
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        // data is the signed order string, handed to AliPayUtil unchanged.
                        alipay(jsonObject.get("data").toString())
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            } else if (whereRequest == HttpApi.WECHAT_SIGN) {
                val jsonObject = JSON.parseObject(result)
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        // The server's lowercase field names map onto the camel-case parameters of
                        // WXPay.
                        val data = jsonObject.getJSONObject("data")
                        val appId = data.getString("appid")
                        val nonceStr = data.getString("noncestr")
                        val partnerId = data.getString("partnerid")
                        val prepayId = data.getString("prepayid")
                        val sign = data.getString("sign")
                        val timeStamp = data.getString("timestamp")
                        WXPay(appId, partnerId, prepayId, nonceStr, timeStamp, sign)
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            } else if (whereRequest == HttpApi.WX_PREPAY) {
                // A reply without a data object or prepayid, or one that is not JSON, throws here
                // and ends in the payment-failed toast.
                try {
                    prepayId = JSON.parseObject(result).getJSONObject("data").getString("prepayid")
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(this, "支付失败")
                }
            }
        }
    }

    /**
     * Runs the Alipay SDK on the signed string. Success reloads the order and broadcasts the count
     * refresh; failure does nothing, so the order stays as last loaded.
     */
    private fun alipay(result: String) {
        val alipay = AliPayUtil(this, result)
        alipay.setAliPayListener(object : AliPayUtil.AliPayListener {
            override fun success(resultStatus: String) {
                getDetail()
                sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
            }

            override fun failed(resultStatus: String) {
            }
        })
        alipay.pay()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.text_pay -> {
                // text_pay means different things by orderStatus: 1 opens the pay popup, 2 opens a
                // chat, 3 asks to confirm receipt; other states do nothing.
                when (orderStatus) {
                    1 -> {
                        // showPop's result is dereferenced with !!, so a null return would throw
                        // before any listener is attached.
                        PayPop(this).showPop(findViewById<TextView>(R.id.text_pay))!!
                            .setOnPayClick(object : PayPop.OnPayClick {
                                override fun onWechatClick() {
                                    payType = 2
                                    wechatSign()
                                }

                                override fun onAlipayClick() {
                                    payType = 1
                                    alipaySign()
                                }

                                override fun onCancelClick() {

                                }
                            })
                    }
                    2 -> {
                        // App.tempData.issend is set to 2 before ChatUtils.startChat opens the
                        // chat.
                        App.tempData.issend = 2
                        ChatUtils.startChat(this)
                    }
                    3 -> {
                        val dialog = AlertDialog.Builder(this)
                            .setMessage("确认收货?")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    confirmationReceipt()
                                }
                            })
                            .create()
                        dialog.show()
                        // getButton only yields the button once the dialog has been shown, which
                        // is why the grey colour is set after show().
                        val negativeButton =
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        negativeButton.setTextColor(Color.GRAY)
                    }
                }
            }
            R.id.text_order_no -> {
                // The label reads "订单编号: <number>", so splitting on ":" and trimming part 1 copies
                // just the number, e.g. "订单编号: R1001" gives "R1001". This depends on the detail
                // reply having set the label.
                val txt =
                    findViewById<TextView>(R.id.text_order_no).text.toString().split(":")[1].trim()
                SystemUtils.copyText(this, txt)
            }
            R.id.iv_left -> {
                finish()
            }
            R.id.text_logistics -> {
                // Passes the logistics values from the last detail reply, or empty strings if none
                // has arrived.
                val bundle = Bundle()
                bundle.putString("logisticsName", logisticsName)
                bundle.putString("logisticsNum", logisticsNum)
                startActivity(LogisticsActivity::class.java, bundle)
            }
        }
    }

    /**
     * Reason texts filled in initViews and shared by every refund dialog.
     */
    var reasonList = ArrayList<String>()
    /**
     * current is the productList index from the adapter click and is read only when the sure
     * button is pressed, so a detail reload in between can change which product it names. The sure
     * button dismisses the dialog even when refund stops for a missing reason.
     */
    private fun showReasonDialog(current: Int) {
        // Each refund dialog starts with no reason picked.
        App.tempData.reason = ""
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_reason_layout)
            .setConvertListener(object : ViewConvertListener {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    // A new ReasonListAdapter is built each time the dialog view is converted,
                    // over the same reasonList.
                    val adapter = ReasonListAdapter(this@OrderDetailActivity, reasonList)
                    val listView = holder.convertView.findViewById<ListView>(R.id.listView)
                    listView.setAdapter(adapter)
                    holder.convertView.findViewById<TextView>(R.id.text_sure)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                refund(productList.get(current).id)
                                dialog.dismiss()
                            }
                        })
                    holder.convertView.findViewById<TextView>(R.id.text_cancel).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.dismiss()
                        }
                    })
                }
            })
            .setMargin(20)
            .setOutCancel(false)
            .show(getSupportFragmentManager())
    }


    /**
     * MAIN delivers events on the UI thread whatever thread posted them. Only WX_PAY_SUCCESS is
     * acted on, and it reloads the order and broadcasts the count refresh just as the Alipay
     * success path does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        when (messageEvent.message) {
            HttpApi.WX_PAY_SUCCESS -> {
                getDetail()
                sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }
}
