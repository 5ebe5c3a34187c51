/*
 * Holds the server address, relative endpoint paths and dot-separated key strings in one
 * singleton, and wraps xUtils HTTP calls so that every caller gets its response through an
 * HttpCallback. HOST comes from a system property with a default, and BASE_URL, IMAGE_URL,
 * INVITE_PAGE and WX_PAY_CALLBACK are built from it once, when the object first initialises; their
 * setters are private. Each request method builds RequestParams, fires an asynchronous GET or POST
 * through x.http(), and forwards success to callback.onSuccess and errors to callback.onError with
 * a fixed message. The tag passed back is either the URL or a caller-chosen whereRequest string,
 * which lets one callback tell several requests apart.
 */
package com.dalvanix.app.http

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.dalvanix.app.globle.App
import com.dalvanix.app.util.ToastUtils
import java.io.File
import org.xutils.common.Callback
import org.xutils.common.util.KeyValue
import org.xutils.http.RequestParams
import org.xutils.http.body.MultipartBody
import org.xutils.x

object HttpApi {

    /**
     * The "dalvanix.host" system property is read only once, during object initialisation, so
     * setting it after HttpApi is first touched changes none of the URLs derived below.
     */
    val HOST: String = System.getProperty("dalvanix.host", "https://api.example")
    private val POSTFIX = "/shoes/api/"
    private val IMG_POSTFIX = "/shoes"
    var BASE_URL: String = HOST + POSTFIX
        private set
    var IMAGE_URL: String = HOST + IMG_POSTFIX
        private set
    var INVITE_PAGE: String = BASE_URL + "share/inviteFriends"
        private set
    var WX_PAY_CALLBACK: String = BASE_URL + "transaction/wechat"
        private set

    //登录接口
    val ACCOUNTLOGIN= "user/phoneLoginByPassword"
    //微信登录
    val WECHATLOGIN= "connectWechat/weChatLogin"
    //绑定手机号
    val BINDPHONE= "user/bindPhone"

    //获取类型
    val TYPELIST= "classification/list"
    val ADDRESSLIST= "address/getAddress"
    val DEFAULTADDRESS= "address/selectdefaultAddress"

    //修改用户信息
    val UPDATEUSERINFO= "user/updateRegUserInfo"
    //上传图片
    val UPLOAD_IMG= "goods/uploadImg"
    //获取省
    val PROVINCELIST= "province/getCountry"
    //获取城市
    val CITYLIST= "city/getProvince"
    //添加地址
    val ADDADDRESS= "address/addAddress"
    //根据id获取地址信息
    val ADDRESSDETAIL= "address/get"
    //编辑地址
    val EDITADDRESS= "address/update"
    //设置默认地址
    val UPDATEDEFAULT= "address/updateState"
    //删除地址
    val DELETEADDRESS= "address/delete"
    //图片幻灯片
    val AD_IMAGE= "homeAdvertising/advertising"
    //特价列表
    val ACTIVITYPROUDCTLIST= "goodsPromotion/findGoodsPrmotionGoodsList"
    //滚动图片
    val ROLLIMGS= "goodsPromotion/findGoodsPromotionForApp"
    //店铺滚动图片
    val STOREROLLIMG = "goodsPromotion/findGoodsPromotionForShop"
    //首页分类
    val CLASSIFYPRODUCT = "stickGoods/classifionGoods"
    //所有分类商品
    val CLASSIFYALLPRODUCT = "stickGoods/findByArea"
    //产品详情
    val PRODUCTDETAIL = "stickGoods/goodsDetail"
    //系统消息
    val SYSTEMMESSAGE = "messagePush/selectByRegUserId"
    //查询系统版本号
    val UPDATE_VERSION = "systemVersion/findVersion"
    //添加购物车
    val ADDSHOPCART = "shoppingCart/save"
    //修改数量
    val UPDATECOUNT = "shoppingCart/update"
    //删除购物车
    val DELETEPRODUCT = "shoppingCart/delete"
    //单个商品订单
    val SINGLEORDER = "transaction/singleProductOrder"
    //购物车订单
    val SHOPCARTORDER = "transaction/productOrder"
    //弹出推荐商品以及搜索热点
    val RECOMMENDGOODS = "stickGoods/recommendGoods"
    //物流列表
    val LOGISTICS_LIST = "logistics.list"
    //查询购物车数量
    val SHOPCARTCOUNT = "shoppingCart/selectNumByTegUserId"
    //支付宝取消支付
    val ALIPAY_FAILURE = "alipay.failure"
    //修改订单状态
    val UPDATEORDERSTATUS = "transaction/payAndReturn"
    //微信统一下单接口
    val WX_PREPAY = "https://api.mch.weixin.qq.com/pay/unifiedorder"
    //微信支付签名接口
    val WECHAT_SIGN = "wechatApiController/weChatPay"
    //微信支付成功
    val WX_PAY_SUCCESS = "wx.success"
    //微信支付失败
    val WX_PAY_FAIL = "wx.fail"
    //推荐列表
    val RECOMMENDLIST = "stickGoods/findQtArea"
    //收藏或取消收藏
    val COLLECTORNOT = "ecCollection/addAndRemove"
    val ALIPAY_SIGN = "alipay/firstSign"
    val FINDJPQANDPPQ = "stickGoods/findJpqAndPpq"
    //用户签到信息
    val USERSIGNINFO = "user/isHaveAttendance"
    //获取用户信息
    val GETUSERINFO = "user/getRegUserInfoById"
    //收藏列表
    val COLLECTLIST = "ecCollection/regIdAndGoods"
    //搜索
    val SEARCHPRODUCT = "stickGoods/findByName"
    //设置密码接口
    val SETPASSWORD = "user/addPassword"
    //修改密码接口
    val UPDATEPASSWORD = "user/updatePassword"
    //点击签到
    val USERSIGN = "user/attendance"
    //用户积分
    val SCORELIST = "user/findRegUserIntegralList"
    //订单列表
    val ORDERLIST = "transaction/findMyOrder"
    //订单数量
    val ORDERCOUNT = "transaction/findOrderState"
    //订单详情
    val ORDERDETAIL = "transaction/findOrderDetail"
    //购物车列表
    val SHOPCARTLIST = "user/selectManyToMany"
    //店铺推荐商品
    val STOREPROUDCTLIST = "stickGoods/findStickGoodsByShopId"
    //验证码登录
    val CODELOGIN = "user/phoneLoginByCode"

    //忘记密码
    val FORGETPASSWORD = "user/lostPasswordByPhone"
    //获取验证码
    val GETSMS = "message/judjment"
    //退货
    val REFUND = "transaction/refundGoods"
    //删除订单
    val DELETEORDER = "transaction/deleteTransactionRecord"
    //确认收货
    val CONFIRMATIONRECEIPT = "transaction/confirmReceiving"
    //可用优惠券列表
    val AVAILABLECOUPON = "discountCouponRecipientsAPIController/selectByMoney"
    //首页优惠券列表
    val COUPONLIST = "discountCoupon/findAllDisCountCoupon"
    //优惠券领取
    val GETCOUPON = "discountCoupon/receiveCoupon"
    //我的优惠券列表
    val MYCOUPONLIST = "discountCoupon/findMyDiscountCoupon"
    //商品详情
    val PRODUCT_DETAIL_SUCCESS = "product.detail.success"
    //设置密码成功
    val PASSWORD_SUCCESS :String = "set.password"
    //弹框成功
    val ORDER_SUCCESS :String = "order.success"
    //弹框成功
    val ORDER_SUCDESS :String = "order.sucdess"
    //选择优惠券
    val SELECT_COUPONS :String = "select.coupons"
    //选择套餐
    val SELECT_COMBO :String = "select.combo"
    //删除购物车成功
    val DELETE_PRODUCT_SUCCESS :String = "delete.product.success"
    //刷新默认地址
    val REFRESH_ADDRESS :String = "refresh.address"
    //刷新订单数量
    val REFRESH_ORDER_COUNT :String = "refresh.order.count"
    //刷新购物车
    val REFRESH_SHOPCART :String = "refresh.shopcart"
    //刷新用户信息
    val REFRESH_USER_INFO :String = "refresh.info"
    //修改商品尺码
    val CHANGE_SIZE :String = "change.color"
    //快递查询
    val JUHE_LOGISTICS = System.getProperty("dalvanix.logistics", "http://www.kuaidi100.com/query")
    //本地引导页文件名
    val GUIDE_FILE_NAME = "guide_file"


    /**
     * Copies every map entry into the request with addBodyParameter and returns the result tagged
     * with the URL itself; no timeout is set, so the library default applies.
     */
    fun requestHttpGet(url: String, map: HashMap<String, String>, callback: HttpCallback) {
        val params = RequestParams(url)
        for (key in map.keys) {
            params.addBodyParameter(key, map[key])
        }
        // Logs every GET URL at error level, whether or not the request later fails.
        Log.e("HttpGet", url)
        x.http().get(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                callback.onSuccess(result, url)
            }

            // The Throwable is dropped, so callers receive only this fixed text and cannot tell a
            // timeout from a server or parse error.
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                callback.onError("出错了onError", url)
            }

            override fun onCancelled(cex: Callback.CancelledException) {
                callback.onError("出错了onCancelled", url)
            }

            // Left empty; in this method success, error and cancellation each already call the
            // callback once.
            override fun onFinished() {

            }
        })
    }
    /**
     * A non-null map is serialised to JSON and sent as a JSON body with a 5000 ms connect timeout,
     * so {"phone":"1"} becomes the request body. A null map sends a bare POST with no body and the
     * library's default timeout.
     */
    fun requestHttpPost(url: String, map: HashMap<*, *>?, callback: HttpCallback) {
        var params :RequestParams
        if(map !=null){
            params= RequestParams(url)
            // The true flag asks fastjson for pretty-formatted output, which only adds whitespace
            // to the JSON text.
            params.setBodyContent(JSON.toJSONString(map, true))
            params.connectTimeout = 5000
            params.setAsJsonContent(true)
        }else{
            params= RequestParams(url)
        }
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                callback.onSuccess(result, url)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                callback.onError("出错了onError", url)
            }

            override fun onCancelled(cex: Callback.CancelledException) {
                callback.onError("出错了onCancelled", url)
            }

            override fun onFinished() {

            }
        })
    }
    /**
     * Builds the body exactly like the two-argument overload, but success is tagged with
     * whereRequest while both error paths are still tagged with url, so a callback that switches
     * on the tag sees different strings for success and failure of the same call.
     */
    fun requestHttpPost(whereRequest:String,url: String, map: Map<*, *>?, callback: HttpCallback) {
        var params :RequestParams
        if(map !=null){
            params= RequestParams(url)
            params.setBodyContent(JSON.toJSONString(map, true))
            params.connectTimeout = 5000
            params.setAsJsonContent(true)
        }else{
            params= RequestParams(url)
        }
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                callback.onSuccess(result, whereRequest)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                callback.onError("出错了onError", url)
            }

            override fun onCancelled(cex: Callback.CancelledException) {
                callback.onError("出错了onCancelled", url)
            }

            override fun onFinished() {

            }
        })
    }
    /**
     * Sends the map as separate body parameters instead of JSON. Keys and values go through
     * toString, so an entry whose value is null is sent as the text "null". Success is tagged with
     * whereRequest and errors with url, as in the overload above.
     */
    fun requestHttpPostBody(whereRequest:String,url: String, map: HashMap<*, *>?, callback: HttpCallback) {
        var params= RequestParams(url)
        if (map!=null){
            for (key in map.keys){
                params.addBodyParameter(key.toString(), map[key].toString())
            }
        }
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                callback.onSuccess(result, whereRequest)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                callback.onError("出错了onError", url)
            }

            override fun onCancelled(cex: Callback.CancelledException) {
                callback.onError("出错了onCancelled", url)
            }

            override fun onFinished() {

            }
        })
    }
    /**
     * Posts the given string as the body unchanged; no content type or timeout is set here, and
     * every outcome is tagged with the URL.
     */
    fun requestPost(url: String, xml:String, callback: HttpCallback){
        val params = RequestParams(url)
        params.setBodyContent(xml)
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                callback.onSuccess(result, url)
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                callback.onError("出错了onError", url)
            }

            override fun onCancelled(cex: Callback.CancelledException) {
                callback.onError("出错了onCancelled", url)
            }

            override fun onFinished() {

            }
        })
    }
    //多file上传
    fun uploadPicture(context: Context,whereRequest:String, url: String, imgPath: List<String>, type: String, callback:HttpCallback) {
        // Builds a multipart upload of the listed files plus the regUserId and type parameters.
        // Each file part is keyed "file" plus its path, so "/sdcard/a.jpg" is sent under
        // "file/sdcard/a.jpg". Distinct paths get distinct keys, while a path listed twice yields
        // two parts with the same key.
        val params = RequestParams(url)
        params.addBodyParameter("regUserId", App.getPref().pid)
        params.addBodyParameter("type",type)
        val fileParts = ArrayList<KeyValue>()
        for (path in imgPath){
            fileParts.add(KeyValue("file" + path, File(path)))
        }
        // The MultipartBody carries only fileParts, and the request is then flagged as multipart
        // before posting.
        params.setRequestBody(MultipartBody(fileParts, "UTF-8"))
        params.isMultipart = true
        // Uses CacheCallback instead of CommonCallback, so this request also has an onCache hook.
        x.http().post(params, object : Callback.CacheCallback<String> {
            override fun onSuccess(result: String) {
                callback.onSuccess(result, whereRequest)
            }

            // Unlike the other methods, errors here are tagged with whereRequest, the same tag as
            // success.
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                callback.onError("出错了onError", whereRequest)
            }

            // Cancellation only shows a toast through the passed context and never calls the
            // callback, so the caller receives neither onSuccess nor onError.
            override fun onCancelled(cex: Callback.CancelledException) {
                ToastUtils.showToast(context,"失败")
            }

            override fun onFinished() {

            }

            // Returning false means a cached result is not accepted in place of the network
            // response.
            override fun onCache(result: String): Boolean {
                return false
            }

        })
    }


}
