/*
 * Builds an order-confirmation screen from the cart selection in App.tempData, submits the order,
 * then starts payment. initView registers with EventBus and the WeChat API. initData waits
 * delayTime, then requests the default address and fills the list through getData, which works out
 * each shop's postage, subtotal and the grand total and joins the per-shop values into strings.
 * onClick sends a cart order or a single order depending on flag, and every HTTP reply comes back
 * to onSuccess keyed by its request name. Event handles ORDER_SUCDESS by offering WeChat or
 * Alipay, and each payment outcome opens OrderDetailActivity with orderNum.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.adapter.ShoppingAdapter
import com.dalvanix.app.alipay.AliPayUtil
import com.dalvanix.app.bean.AvailableCoupon
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.SelectShop
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.pop.CouponPop
import com.dalvanix.app.pop.PayPop
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.NetUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.utils.Tools
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingActivity : BaseActivity() {
    /**
     * Working copy of the selection, one entry per shop. It is null until getData runs, and every
     * use dereferences it and each entry's selectproduct with !!.
     */
    private var shopcartList: ArrayList<SelectShop>? = null
    /**
     * Grand total shown in text_final_price. getData builds it, SELECT_COUPONS recomputes it, and
     * both signature requests send it as the amount to pay.
     */
    private var total = 0.0
    private var name: String = ""
    private var address: String = ""
    private var phone: String = ""
    private var provinceId: String = ""
    private var cityId: String = ""
    private var postageCode: String = ""
    private var addressId: String = ""
    private var payType = 1
    /**
     * orderNum and unitId come from a successful order reply. The signature requests and
     * OrderDetailActivity need them, so payment can only follow an order.
     */
    private var orderNum: String = ""
    private var unitId: String = ""
    /**
     * Index i of these four lists matches position i of shopcartList, and getData fills them in
     * that order. SELECT_COUPONS overwrites couponIdList by the same position.
     */
    private val shopIdList = ArrayList<String>()
    private val couponIdList = ArrayList<String>()
    private val postageList = ArrayList<Double>()
    private val subTotalList = ArrayList<Double>()
    private var shopIds = ""
    private var subTotals = ""
    /**
     * Each shop's message followed by '&'. For example, two shops with messages "a" and "b" give
     * "a&b&", and the order requests drop the final character.
     */
    private var messages = ""
    private var maxPostage = "0.0"
    /**
     * Every product's shopcardId followed by a comma, so the last comma must be cut before
     * sending.
     */
    private var shopcardIds = ""
    private var goodsId = ""
    private var comboId = ""
    private var count = 1
    /**
     * flag 1 means a cart order and 2 means a single-product order. goodsId, comboId and count are
     * read from the intent only for 2.
     */
    private var flag = 1
    private var couponIds = ""
    private lateinit var adapter: ShoppingAdapter
    private var couponView: View? = null
    private lateinit var couponsList: ArrayList<AvailableCoupon>
    private lateinit var msgApi: IWXAPI
    /**
     * Delay in milliseconds before initData loads the address and the list.
     */
    private val delayTime = 500L
    private val handler = ShoppingHandler()

    override fun getLayoutId(): Int {
        return R.layout.activity_shopping
    }

    companion object {
        /**
         * Matches the address picker's reply in onActivityResult.
         */
        private const val REQUEST_CODE = 2
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this,resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        // Registration comes before any message can arrive, because Event drives the payment
        // steps.
        EventBus.getDefault().register(this)
        msgApi = WXAPIFactory.createWXAPI(this, null)
        // The app id must be registered before WXPay calls sendReq on msgApi.
        msgApi.registerApp(App.WX_APP_ID)
        initViews()
    }

    override fun initData() {
        // The loading dialog shown in initViews stays up until getData dismisses it after this
        // delay.
        handler.postDelayed({
            defaultAddress()
            getData()
        },delayTime)
    }

    private fun initViews() {
        // The launching intent must carry "flag". Any value other than 1 or 2 makes the buy button
        // do nothing.
        flag = intent.extras.getInt("flag")

        if (flag == 2) {
            goodsId = intent.extras.getString("id")
            comboId = intent.extras.getString("comboId")
            count = intent.extras.getInt("count")
        }

        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.text_buy).setOnClickListener(this)
        findViewById<View>(R.id.ll_info).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageResource(R.mipmap.left_arrow_g)
        findViewById<TextView>(R.id.tv_center).text = "下单"
        LoadingDialogHelper.getInstance().show(this)
    }

    private fun getData() {
        // A copy: the cart keeps App.tempData.shopcartList as its selection, which onDestroy must not clear.
        shopcartList = ArrayList(App.tempData.shopcartList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ShoppingAdapter(this, shopcartList!!)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        LoadingDialogHelper.getInstance().dismiss()

        adapter.setOnItemClickListener(object : ShoppingAdapter.OnItemClickListener {
            override fun onMessageClick(pos: Int, message: String) {
                // messages is rebuilt from scratch so that an edited message replaces the old one
                // instead of being appended.
                messages = ""
                shopcartList!![pos].message = message

                for (i in 0 until shopcartList!!.size) {
                    messages += shopcartList!![i].message + "&"
                }
            }

            override fun onCouponClick(view: View, pos: Int) {
                // Kept as the anchor for CouponPop, which only opens once the AVAILABLECOUPON
                // reply arrives.
                couponView = view

                App.tempData.shopcartPos = pos

                var comboIds = ""
                var goodsIds = ""

                // Builds comma lists and then cuts the trailing comma. For example, products
                // (p1,c1) and (p2,c2) give goodsIds "p1,p2" and comboIds "c1,c2".
                shopcartList!![pos].selectproduct!!.let {
                    for (i in 0 until it.size) {
                        goodsIds += it[i].productId + ","
                        comboIds += it[i].comboId + ","
                    }
                }

                // availableCoupon sends subTotals, the joined subtotals of all shops, as totalSum,
                // not just this shop's subtotal.
                availableCoupon(shopcartList!![pos].shopId, comboIds.substring(0, comboIds.length - 1), goodsIds.substring(0, goodsIds.length - 1))

            }

        })

        // A shop's postage is its largest product freight, not the sum. For example, freights 5
        // and 8 with products 2×10 and 1×30 give postage 8 and subtotal 50, adding 58 to total.
        for (i in 0 until shopcartList!!.size) {
            shopIdList.add(shopcartList!![i].shopId)

            val priceList = ArrayList<Double>()

            var totalPrice = 0.0

            shopcartList!![i].selectproduct!!.let {

                for (j in 0 until it.size) {
                    priceList.add(it[j].freight)
                    totalPrice += it[j].price * it[j].count
                    total += it[j].price * it[j].count

                    shopcardIds += it[j].shopcardId + ","
                }
            }
            messages += shopcartList!![i].message + "&"

            couponIdList.add(shopcartList!![i].couponId)

            postageList.add(Collections.max(priceList))

            total += Collections.max(priceList)

            adapter.updatePrice(i, Collections.max(priceList), totalPrice)

            // The stored subtotal is rounded by formatDouble2, while total keeps the unrounded
            // sum.
            subTotalList.add(FormatUtils.formatDouble2(totalPrice).toDouble())
        }

        // These joined strings are built once here and then sent unchanged by the order requests;
        // only couponIds is rebuilt later.
        shopIds = Tools.listToString(shopIdList, ',')

        subTotals = Tools.listToString(subTotalList, ',')

        maxPostage = Tools.listToString(postageList, ',')

        couponIds = Tools.listToString(couponIdList, ',')
        findViewById<TextView>(R.id.text_final_price).text = "￥" + FormatUtils.formatDouble2(total)
    }

    private fun calculate() {
        total = 0.0
        for (i in 0 until shopcartList!!.size) {
            val priceList = ArrayList<Double>()
            val products = shopcartList!![i].selectproduct!!
            var totalPrice = 0.0
            for (j in 0 until products.size) {
                priceList.add(products[j].freight)
                totalPrice += products[j].price * products[j].count
            }
            adapter.updatePrice(i, Collections.max(priceList), totalPrice)
            total += totalPrice + Collections.max(priceList)
        }
        findViewById<TextView>(R.id.text_final_price).text = "￥" + FormatUtils.formatDouble2(total)
    }

    override fun onClick(view: View) {
        when (view.id) {

            R.id.text_buy -> {
                // flag picks the endpoint; both methods first check addressId.
                when (flag) {
                    1 -> {
                        shopcartOrder()
                    }
                    2 -> {
                        singleOrder()
                    }
                }
            }

            R.id.ll_info -> {
                // flag 1 is passed to the address list. The chosen address returns through
                // onActivityResult under REQUEST_CODE.
                val intent = Intent(this, AddressListActivity::class.java).putExtra("flag", 1)
                startActivityForResult(intent, REQUEST_CODE)
            }

            R.id.iv_left -> finish()
        }
    }

    /**
     * 默认地址
     */
    private fun defaultAddress() {
        // The reply lands in onSuccess under DEFAULTADDRESS and sets addressId, which both order
        // methods require.
        val map = HashMap<String, Any>()
        map["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.DEFAULTADDRESS, HttpApi.BASE_URL + HttpApi.DEFAULTADDRESS, map, this)
    }

    /**
     * 可用优惠券
     */
    private fun availableCoupon(shopId: String, comboIds: String, goodsIds: String) {
        val map = HashMap<String, Any>()
        map["regUserId"] = App.pref.pid
        // totalSum carries the joined subtotals of every shop, while sellId, commboId and goodsIds
        // describe only the tapped shop.
        map["totalSum"] = subTotals
        map["sellId"] = shopId
        map["commboId"] = comboIds
        map["goodsIds"] = goodsIds
        HttpApi.requestHttpPost(HttpApi.AVAILABLECOUPON, HttpApi.BASE_URL + HttpApi.AVAILABLECOUPON, map, this)
    }

    /**
     * 购物车下单
     */
    private fun shopcartOrder() {
        // addressId stays empty until the default-address reply or the picker fills it, so
        // ordering earlier only shows a toast.
        if (addressId.isEmpty()) {
            ToastUtils.showToast(this, "请选择收货地址")
            return

        } else {
            LoadingDialogHelper.getInstance().show(this)
            val map = HashMap<String, Any>()

            // Cuts the trailing comma from shopcardIds and the trailing '&' from messages, which
            // getData left there.
            map["shopCartIds"] = shopcardIds.substring(0, shopcardIds.length - 1)
            map["shopIds"] = shopIds
            map["postages"] = maxPostage
            map["totalSum"] = subTotals
            map["message"] = messages.substring(0, messages.length - 1)
            map["regUserId"] = App.pref.pid
            map["addressId"] = addressId
            map["couponIds"] = couponIds

            HttpApi.requestHttpPost(HttpApi.SHOPCARTORDER, HttpApi.BASE_URL + HttpApi.SHOPCARTORDER, map, this)
        }

    }

    /**
     * 单独下单
     */
    private fun singleOrder() {

        if (addressId.isEmpty()) {
            ToastUtils.showToast(this, "请选择收货地址")
            return

        } else {
            LoadingDialogHelper.getInstance().show(this)
            val map = HashMap<String, Any>()
            map["goodsId"] = goodsId
            // Reuses the shop-level strings built by getData. remark and message both carry
            // messages without its final '&'.
            map["shopId"] = shopIds
            map["postage"] = maxPostage
            // Reads the unit price from shared App.tempData rather than from shopcartList.
            map["price"] = App.tempData.price.toString()
            map["totalPrice"] = subTotals
            map["remark"] = messages.substring(0, messages.length - 1)
            map["regUserId"] = App.pref.pid
            map["quantity"] = count.toString()
            map["commodityComboId"] = comboId
            map["addressId"] = addressId
            map["phone"] = phone
            map["couponId"] = couponIds
            map["message"] = messages.substring(0, messages.length - 1)
            HttpApi.requestHttpPost(HttpApi.SINGLEORDER, HttpApi.BASE_URL + HttpApi.SINGLEORDER, map, this)
        }

    }

    /**
     * 支付宝签名
     */
    private fun alipaySign() {
        val map = HashMap<String, Any>()
        map["body"] = App.tempData.productName
        map["subject"] = App.tempData.productName
        map["unitNo"] = unitId
        // unitId and total must already hold the order reply and the current total. The reply's
        // data string goes straight to alipay.
        map["totalAmount"] = total
        HttpApi.requestHttpPost(HttpApi.ALIPAY_SIGN, HttpApi.BASE_URL + HttpApi.ALIPAY_SIGN, map, this)
    }

    /**
     * 微信签名
     */
    private fun wechatSign() {
        val map = HashMap<String, Any>()
        map["recordNum"] = orderNum
        map["title"] = App.tempData.productName
        map["unitNo"] = unitId
        map["price"] = total
        // The reply's data object supplies the fields for WXPay in onSuccess.
        map["ip"] = NetUtils.getIp(this)
        HttpApi.requestHttpPost(HttpApi.WECHAT_SIGN, HttpApi.BASE_URL + HttpApi.WECHAT_SIGN, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // Empty replies are ignored. Codes are compared as strings, so any code other than "0" or
        // "-1" passes silently.
        if (result.isNotEmpty()) {
            val json = JSON.parseObject(result)
            when (whereRequest) {
                // Both order types share one reply format.
                HttpApi.SHOPCARTORDER, HttpApi.SINGLEORDER -> {
                    LoadingDialogHelper.getInstance().dismiss()
                    when (json["code"].toString()) {
                        "0" -> {
                            ToastUtils.showToast(this, json["msg"].toString())
                            // orderNum and unitId are stored before sending ORDER_SUCDESS, because
                            // the payment choice it leads to reads them.
                            orderNum = json.getString("recordNum")
                            unitId = json.getString("unitId")
                            sendMessage(MessageEvent(HttpApi.ORDER_SUCDESS))
                            sendMessage(MessageEvent(HttpApi.REFRESH_SHOPCART))
                            sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
                        }
                        "-1" -> ToastUtils.showToast(this, json["msg"].toString())
                    }
                }

                HttpApi.DEFAULTADDRESS -> {
                    when (json["code"].toString()) {
                        "0" -> {
                            // The default address arrives as the object "list". The province, city
                            // and street strings are shown joined without separators.
                            val jsonObject = json.getJSONObject("list")
                            addressId = jsonObject.getString("id")
                            phone = jsonObject.getString("phone")
                            findViewById<TextView>(R.id.text_name).text = jsonObject.getString("consignee")
                            findViewById<TextView>(R.id.text_phone).text = phone
                            findViewById<TextView>(R.id.text_address).text = jsonObject.getString("province") +
                                    jsonObject.getString("city") + jsonObject.getString("street")
                        }
                        "-1" -> ToastUtils.showToast(this, json["msg"].toString())
                    }
                }

                HttpApi.AVAILABLECOUPON -> {
                    when (json["code"].toString()) {
                        "0" -> {
                            // Coupons are read from body.list. An empty list shows a toast instead
                            // of the popup.
                            couponsList = JSON.parseArray(json.getJSONObject("body").getJSONArray("list").toJSONString(), AvailableCoupon::class.java) as ArrayList<AvailableCoupon>
                            if (couponsList.size > 0) {
                                val couponPop = CouponPop(this, couponsList)
                                couponPop.showPop(couponView)
                            } else {
                                ToastUtils.showToast(this, "没有可用优惠券")
                            }
                        }
                        "-1" -> ToastUtils.showToast(this, json["msg"].toString())
                    }
                }

                HttpApi.UPDATEORDERSTATUS -> {
                    when (json["code"].toString()) {
                        "0" -> {
                            val bundle = Bundle()
                            bundle.putString("recordNum", orderNum)
                            startActivity(OrderDetailActivity::class.java, bundle)
                        }

                        "-1" -> ToastUtils.showToast(this, json["msg"].toString())
                    }
                }

                HttpApi.ALIPAY_SIGN -> {
                    // Unlike the other branches, this one does not check code before passing data
                    // to alipay.
                    alipay(json["data"].toString())
                }

                HttpApi.WECHAT_SIGN -> {
                    when (json["code"].toString()) {
                        "0" -> {
                            // The six signed fields from the server become the PayReq built in
                            // WXPay.
                            val jsonObject = json.getJSONObject("data")
                            val appId = jsonObject.getString("appid")
                            val nonceStr = jsonObject.getString("noncestr")
                            val partnerId = jsonObject.getString("partnerid")
                            val prepayId = jsonObject.getString("prepayid")
                            val sign = jsonObject.getString("sign")
                            val timeStamp = jsonObject.getString("timestamp")
                            WXPay(appId, partnerId, prepayId, nonceStr, timeStamp, sign)
                        }
                        "-1" -> ToastUtils.showToast(this, json["msg"].toString())
                    }
                }

            }
        }
    }

    /**
     * 发起支付
     */
    private fun alipay(result: String) {
        // Both outcomes open OrderDetailActivity for orderNum and finish; only success also sends
        // REFRESH_ORDER_COUNT.
        val aliPayUtil = AliPayUtil(this, result)
        aliPayUtil.setAliPayListener(object : AliPayUtil.AliPayListener {
            override fun success(resultStatus: String) {
                val bundle = Bundle()
                bundle.putString("recordNum", orderNum)
                startActivity(OrderDetailActivity::class.java, bundle)
                sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
                finish()
            }

            override fun failed(resultStatus: String) {
                val bundle = Bundle()
                bundle.putString("recordNum", orderNum)
                startActivity(OrderDetailActivity::class.java, bundle)
                finish()
            }
        })
        aliPayUtil.pay()
    }

    //微信支付
    private fun WXPay(appid: String, partnerid: String, prepayId: String,
                      nonceStr: String, timestamp: String, sign: String) {
        val req = PayReq()
        req.appId = appid
        req.partnerId = partnerid
        req.prepayId = prepayId
        // The fixed package value that the WeChat SDK's PayReq uses for app payments.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = timestamp
        req.sign = sign
        // The result does not return here; it arrives later as a WX_PAY_SUCCESS or WX_PAY_FAIL
        // message in Event.
        msgApi.sendReq(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 5 from the picker counts. data is then assumed non-null, and every
        // extra replaces the shown address and addressId.
        if (requestCode == REQUEST_CODE && resultCode == 5) {
            //返回从addressactivity返回的地址
            name = data!!.getStringExtra("name")
            address = data.getStringExtra("address")
            phone = data.getStringExtra("phone")
            provinceId = data.getStringExtra("provinceId")
            postageCode = data.getStringExtra("postage")
            cityId = data.getStringExtra("cityId")
            addressId = data.getStringExtra("addressId")
            findViewById<TextView>(R.id.text_name).text = name
            findViewById<TextView>(R.id.text_phone).text = phone
            findViewById<TextView>(R.id.text_address).text = address
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears only this screen's copy and lists, and resets the shared coupon choice in
        // App.tempData.
        shopcartList?.clear()
        couponIdList.clear()
        shopIdList.clear()
        App.tempData.couponId = ""
        messages = ""
    }

    /**
     * Runs on the main thread, so each branch can touch views and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        when (messageEvent.message) {
            HttpApi.WX_PAY_SUCCESS -> {
                val bundle = Bundle()
                bundle.putString("recordNum", orderNum)
                startActivity(OrderDetailActivity::class.java, bundle)
                sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
                finish()
            }

            HttpApi.WX_PAY_FAIL -> {
                val bundle = Bundle()
                bundle.putString("recordNum", orderNum)
                startActivity(OrderDetailActivity::class.java, bundle)
                finish()
            }

            HttpApi.ORDER_SUCDESS -> {
                // The popup is anchored to the buy button. Cancelling skips payment but still
                // opens the order detail.
                PayPop(this).showPop(findViewById<TextView>(R.id.text_buy))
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
                                val bundle = Bundle()
                                bundle.putString("recordNum", orderNum)
                                startActivity(OrderDetailActivity::class.java, bundle)
                                finish()
                            }


                        })
            }
            HttpApi.SELECT_COUPONS -> {
                // The shop at messageEvent.pos gets the new coupon id, and couponIds is rejoined
                // so the next order request carries it.
                couponIdList[messageEvent.pos] = messageEvent.couponId
                couponIds = Tools.listToString(couponIdList, ',')
                var result = messageEvent.couponVal
                // For type 2, discount is a percentage of the shop's subtotal: subTotal 200 with
                // discount 15 gives 30. Other types use couponVal as is.
                when (messageEvent.type) {
                    2 -> {
                        result = shopcartList!![messageEvent.pos].subTotal * messageEvent.discount / 100
                    }
                }
                adapter.updateCouponName(messageEvent.pos, messageEvent.couponId, messageEvent.couponName, result)
                shopcartList!![messageEvent.pos].couponVal = result
                total = 0.0
                // The total is recomputed from every shop as subTotal + postage − couponVal. For
                // example, shops (100, 8, 30) and (50, 5, 0) give 133.
                for (i in 0 until shopcartList!!.size) {
                    total += shopcartList!![i].subTotal + shopcartList!![i].postage - shopcartList!![i].couponVal
                }
                findViewById<TextView>(R.id.text_final_price).text = "￥" + FormatUtils.formatDouble2(total)
            }
        }
    }

    /**
     * Created with the activity on the main thread, so the delayed block in initData runs there.
     */
    private class ShoppingHandler:Handler()
}
