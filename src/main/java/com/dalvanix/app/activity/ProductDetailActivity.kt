/*
 * Shows one product's detail page and lets the user share it, collect it, pick a size-and-colour
 * combo, add it to the cart or buy it at once. initView reads the product id and image from the
 * intent and builds the page and the combo popup, and initData posts the detail and recommendation
 * requests, whose responses come back through onSuccess, routed by request tag. The detail
 * response fills the page, the share card and the popup's size and colour grids, while popup taps
 * arrive as EventBus messages in Event. The chosen combo, size, colour and price travel through
 * App.tempData, which add-to-cart, buy and the order screen read, and which onRestart restores
 * from this screen's own fields.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.adapter.ColorListAdapter
import com.dalvanix.app.adapter.ImageListAdapter
import com.dalvanix.app.adapter.SearchListAdapter
import com.dalvanix.app.adapter.SizeListAdapter
import com.dalvanix.app.bean.ADInfo
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.ProductDetail
import com.dalvanix.app.bean.SearchList
import com.dalvanix.app.bean.SelectProduct
import com.dalvanix.app.bean.SelectShop
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.pop.SharePop
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.ChatUtils
import com.dalvanix.app.utils.ConvertUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.GlideUtils
import com.dalvanix.app.utils.SizeUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.AutoLinearLayoutManager
import com.dalvanix.app.widget.ImageCycleView
import com.dalvanix.app.widget.MyGridLayoutManager
import com.dalvanix.app.widget.ZoomPhotoView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_product_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * singleOrder adds shop to this list and hands the list to App.tempData.shopcartList for the
     * order screen.
     */
    private var shopcartList = ArrayList<SelectShop>()
    private var searchList = ArrayList<SearchList>()
    /**
     * shop and product are filled from the detail response (shop name and id, title, freight,
     * picture) and from the popup's confirmed choice (size, colour, price), then packed together
     * by singleOrder.
     */
    private var shop = SelectShop()
    private var product = SelectProduct()
    private val infos = ArrayList<ADInfo>()
    /**
     * goodsId is sent with every request; img is a bare path, prefixed with HttpApi.IMAGE_URL for
     * the popup logo, share thumbnail and productPic, but stored unprefixed in product.pic.
     */
    private var goodsId = ""
    private var img = ""
    /**
     * Quantity picked in the popup: it starts at 1, the minus button never takes it below 1, and
     * it is sent as goodsNumber and passed on to the order screen.
     */
    private var count = 1
    private lateinit var textPrice: TextView
    private lateinit var gvSize: GridView
    private lateinit var gvColor: GridView
    private lateinit var textIncrease: TextView
    private lateinit var textReduce: TextView
    private lateinit var textCount: TextView
    private lateinit var iamgeClose: ImageView
    private lateinit var iamgeLogo: ImageView
    private lateinit var ll_popup: LinearLayout
    private var popupWin: PopupWindow? = null
    /**
     * Original layout text of the popup's stock label, still holding its [robNname] token, so each
     * new stock number replaces the token in this original instead of in text already replaced.
     */
    private var stockTemplate = ""
    private var adapter: SearchListAdapter? = null
    /**
     * 0 means not collected and 1 means collected; it is set by the detail response and flipped
     * after each successful collect request.
     */
    private var isCollect = 0
    /**
     * Lowest and highest combo price from the detail response; equal values show one price,
     * different values a range.
     */
    private var maxPrice: Double = 0.0
    private var minPrice: Double = 0.0
    /**
     * Holds the product's total stock from goodsSum until the popup is confirmed, after which it
     * holds the chosen combo's stock.
     */
    private var stock: Int = 0
    private lateinit var textStock: TextView
    private lateinit var textSure: TextView
    private lateinit var popupView: View
    /**
     * title and describ come from the detail response and feed the page, the share card,
     * App.tempData and productName for the order screen.
     */
    private var title = ""
    private var describ = ""
    /**
     * Callback for every share started from the share popup; start does nothing, while success and
     * cancel each show a toast.
     */
    private val umShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
        }

        override fun onResult(platform: SHARE_MEDIA) {
            ToastUtils.showToast(this@ProductDetailActivity, "分享成功")
            when (platform) {
                SHARE_MEDIA.WEIXIN -> {
                }
                SHARE_MEDIA.FACEBOOK -> {
                }
                SHARE_MEDIA.TWITTER -> {
                }
            }
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            ToastUtils.showToast(this@ProductDetailActivity, "取消分享")
        }

        // A failure toast depends on whether the needed app is installed; moments sharing checks
        // WeChat because it goes through that app, Sina always gets the generic failure, and other
        // platforms get no toast.
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            when (platform) {
                SHARE_MEDIA.WEIXIN_CIRCLE -> {
                    if (UMShareAPI.get(this@ProductDetailActivity).isInstall(this@ProductDetailActivity, SHARE_MEDIA.WEIXIN)) {
                        ToastUtils.showToast(this@ProductDetailActivity, "分享失败")
                    } else {
                        ToastUtils.showToast(this@ProductDetailActivity, "没有安装微信")
                    }
                }
                SHARE_MEDIA.WEIXIN -> {
                    if (UMShareAPI.get(this@ProductDetailActivity).isInstall(this@ProductDetailActivity, SHARE_MEDIA.WEIXIN)) {
                        ToastUtils.showToast(this@ProductDetailActivity, "分享失败")
                    } else {
                        ToastUtils.showToast(this@ProductDetailActivity, "没有安装微信")
                    }
                }
                SHARE_MEDIA.QQ -> {
                    if (UMShareAPI.get(this@ProductDetailActivity).isInstall(this@ProductDetailActivity, SHARE_MEDIA.QQ)) {
                        ToastUtils.showToast(this@ProductDetailActivity, "分享失败")
                    } else {
                        ToastUtils.showToast(this@ProductDetailActivity, "没有安装QQ")
                    }
                }
                SHARE_MEDIA.SINA -> {
                    ToastUtils.showToast(this@ProductDetailActivity, "分享失败")
                }
            }
        }
    }
    /**
     * Share card for the product, created only when the detail response succeeds and handed
     * unchanged to every ShareAction.
     */
    private var web: UMWeb? = null
    /**
     * Combo id confirmed in the popup; onRestart writes it back into App.tempData.
     */
    private var comboId = ""    // 套餐Id
    /**
     * Which button opened the popup: 1 add to cart, 2 buy now, 3 the combo row; the popup's
     * confirm button acts on this value.
     */
    private var flag = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_product_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registration lets Event() receive the size and colour taps that the popup's adapters post
        // on EventBus.
        EventBus.getDefault().register(this)
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        // Both values are read before comboPopup runs, which loads img into the popup's logo.
        goodsId = intent.extras.getString("id")
        img = intent.extras.getString("img")
        // Add-to-cart and buy only open the popup while comboId is empty, so a new product screen
        // starts with no combo or size picked.
        App.tempData.comboId = ""
        App.tempData.size = ""
        // comboPopup creates the lateinit popup views and captures stockTemplate, which onSuccess
        // and Event both write to, so it has to run before either handles a message.
        initViews()
        comboPopup()
    }

    /**
     * onSuccess routes each response by the same HttpApi constant passed first to requestHttpPost
     * here.
     */
    override fun initData() {
        productDetail()
        search()
    }

    /**
     * Cart, store, add-to-cart, buy, customer service and collect send a logged-out user to
     * LoginActivity instead; the combo row, back and share work without login.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.text_shopcart -> {
                if (App.isLogin()) {
                    startActivity(ShopcartActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.text_store -> {
                if (App.isLogin()) {
                    // shop.shopId is set only by the detail response, so before it returns the
                    // store screen gets the default id of a fresh SelectShop.
                    App.tempData.shopId = shop.shopId
                    startActivity(StoreDetailActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.text_addcart -> {
                if (App.isLogin()) {
                    // Clears any earlier order list held in App.tempData before a new add or buy.
                    App.tempData.shopcartList.clear()
                    flag = 1
                    // With no combo picked yet the popup opens and its confirm button calls
                    // addShopcart because flag is 1; once App.tempData holds a combo the request
                    // goes straight out.
                    if (App.tempData.comboId.isEmpty()) {
                        popupWin!!.showAtLocation(ll_popup, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                    } else {
                        addShopcart()
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.text_buy -> {
                if (App.isLogin()) {
                    App.tempData.shopcartList.clear()
                    // Buy now takes the same path with flag 2 and ends in singleOrder, either here
                    // or from the confirm button, so singleOrder always sends flag 2.
                    flag = 2
                    if (App.tempData.comboId.isEmpty()) {
                        popupWin!!.showAtLocation(ll_popup, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                    } else {
                        singleOrder()
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.text_kefu -> {
                if (App.isLogin()) {
                    App.tempData.issend = 1
                    ChatUtils.startChat(this)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.ll_combo -> {
                // The combo row opens the popup even when a combo is already chosen and without
                // login; confirming then only writes the choice into text_combo.
                flag = 3
                popupWin!!.showAtLocation(ll_popup, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            }
            R.id.text_collect -> {
                if (App.isLogin()) {
                    collectOrNot()
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.iv_left -> finish()
            R.id.iv_right -> {
                // Each share button checks that the needed app is installed and then shares web
                // through umShareListener; the Weibo button does nothing.
                SharePop(this).showPop(iv_right).setOnMediaClick(object : SharePop.OnMediaClick {
                    override fun onWechatClick() {
                        if (UMShareAPI.get(this@ProductDetailActivity).isInstall(this@ProductDetailActivity, SHARE_MEDIA.WEIXIN)) {
                            ShareAction(this@ProductDetailActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(web).share()
                        } else {
                            ToastUtils.showToast(this@ProductDetailActivity, "没有安装微信")
                        }
                    }

                    override fun onMomentsClick() {
                        if (UMShareAPI.get(this@ProductDetailActivity).isInstall(this@ProductDetailActivity, SHARE_MEDIA.WEIXIN)) {
                            ShareAction(this@ProductDetailActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(web).share()
                        } else {
                            ToastUtils.showToast(this@ProductDetailActivity, "没有安装微信")

                        }
                    }

                    override fun onWeiboClick() {
                    }

                    override fun onQQClick() {
                        if (UMShareAPI.get(this@ProductDetailActivity).isInstall(this@ProductDetailActivity, SHARE_MEDIA.QQ)) {
                            ShareAction(this@ProductDetailActivity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withMedia(web).share()
                        } else {
                            ToastUtils.showToast(this@ProductDetailActivity, "没有安装QQ")
                        }
                    }

                })
            }
        }
    }

    private fun initViews() {
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        iv_right.visibility = View.VISIBLE
        iv_right.setImageResource(R.mipmap.share)
        iv_left.setOnClickListener(this)
        iv_right.setOnClickListener(this)
        text_shopcart.setOnClickListener(this)
        text_store.setOnClickListener(this)
        text_addcart.setOnClickListener(this)
        ll_combo.setOnClickListener(this)
        text_collect.setOnClickListener(this)
        text_buy.setOnClickListener(this)
        text_kefu.setOnClickListener(this)
        tv_center.text = "商品详情"
        // Assigning flags replaces every other paint flag with strike-through, so the original
        // price is drawn crossed out.
        text_oldprice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        // Makes the carousel square: width and height both equal the window width.
        val width = SizeUtils.getWindowWidth(this)
        val params = LinearLayout.LayoutParams(width, width)
        imageCycleView.layoutParams = params

        // 两列网格显示推荐商品
        val mainGridLayoutManager: GridLayoutManager = MyGridLayoutManager(this, 2)
        recyclerView2.layoutManager = mainGridLayoutManager
        // Nested scrolling is off so the grid scrolls together with its parent instead of
        // separately.
        recyclerView2.isNestedScrollingEnabled = false

        // The adapter shares searchList, so the recommendation response only has to append to it
        // and notify.
        adapter = SearchListAdapter(this, searchList)
        recyclerView2.adapter = adapter
    }

    /**
     * 初始化图片轮播
     */
    private fun initialize(imgs: List<String>) {
        // infos is cleared first, so a second call replaces the slides instead of adding to them.
        infos.clear()
        for (i in imgs.indices) {
            val info = ADInfo()
            info.imgpath = imgs[i]
            infos.add(info)
        }
        // Tapping a slide opens the zoom viewer on all images at that slide's position; each slide
        // loads its URL through Glide with a placeholder.
        imageCycleView.setImageResources(infos, object : ImageCycleView.ImageCycleViewListener {
            override fun onImageClick(info: ADInfo?, postion: Int, imageView: View?) {
                showImgDialog(imgs, postion)
            }

            override fun displayImage(imageURL: String?, imageView: ImageView?) {
                GlideUtils.loadCommonPic(this@ProductDetailActivity, imageURL, R.mipmap.place_holder, imageView)
            }

            override fun displayImageSD(icoId: Int, imageView: ImageView?) {
            }
        }, true)
    }

    /**
     * 商品详情
     */
    private fun productDetail() {
        val map = HashMap<String, Any>()
        map.put("goodsId", goodsId)
        map.put("regUserId", App.pref.pid)
        HttpApi.requestHttpPost(HttpApi.PRODUCTDETAIL, HttpApi.BASE_URL + HttpApi.PRODUCTDETAIL, map, this)
    }

    /**
     * 猜你喜欢
     */
    private fun search() {
        val map = HashMap<String, Any>()
        map.put("goodsId", goodsId)
        HttpApi.requestHttpPost(HttpApi.RECOMMENDGOODS, HttpApi.BASE_URL + HttpApi.RECOMMENDGOODS, map, this)
    }

    /**
     * 添加购物车
     */
    private fun addShopcart() {
        val map = HashMap<String, Any>()
        map.put("goodsId", goodsId)
        map.put("regUserId", App.pref.pid)
        map.put("goodsNumber", count)
        // Sends the combo id held in App.tempData, not this screen's comboId field, together with
        // count as the quantity.
        map.put("commboId", App.tempData.comboId)
        HttpApi.requestHttpPost(HttpApi.ADDSHOPCART, HttpApi.BASE_URL + HttpApi.ADDSHOPCART, map, this)
    }

    /**
     * 商品收藏或取消
     */
    private fun collectOrNot() {
        val map = HashMap<String, Any>()
        map.put("goodsId", goodsId)
        map.put("regUserId", App.pref.pid)
        // type is 1 when not collected (isCollect 0) and 2 when already collected (isCollect 1);
        // the response handler then flips isCollect.
        map.put("type", isCollect + 1)
        HttpApi.requestHttpPost(HttpApi.COLLECTORNOT, HttpApi.BASE_URL + HttpApi.COLLECTORNOT, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty body is ignored, and so is any code other than 0 or -1 in every branch.
        if (result.isNotEmpty()) {
            when (whereRequest) {
                HttpApi.PRODUCTDETAIL -> {      // 商品详情
                    val bean = JSON.parseObject(result, ProductDetail::class.java)
                    when (bean.code) {
                        0 -> {
                            val goods = bean.goods
                            val commboBeans = bean.commbo
                            minPrice = goods.minPrice
                            maxPrice = goods.maxPrice
                            val maxOriginalPrice = goods.maxOriginalPrice
                            val minOriginalPrice = goods.minOriginalPrice
                            // goodsSum is the whole product's stock; it stays in the popup's stock
                            // label until a combo is selected.
                            stock = goods.goodsSum
                            isCollect = goods.judgColl
                            when (isCollect) {
                                0 -> {
                                    text_collect.setSelected(false)
                                    text_collect.text = "收藏"
                                }
                                1 -> {
                                    text_collect.setSelected(true)
                                    text_collect.text = "已收藏"
                                }
                            }
                            val token = "\\[robNname]".toRegex()
                            textStock.text = stockTemplate.replace(token, stock.toString())
                            // The combo list goes to this screen's own Event(), which fills the
                            // size and colour grids.
                            Event(MessageEvent(HttpApi.PRODUCT_DETAIL_SUCCESS, commboBeans))
                            text_sale.text = "销量: " + goods.purchaseNum
                            // Example: minPrice 9.9 and maxPrice 19.9 show both formatted prices
                            // joined by a dash; equal values show one. Postage of exactly 0.0
                            // shows the free-shipping label, anything else its price.
                            text_price.text = if (minPrice == maxPrice) "￥" + FormatUtils.formatDouble2(minPrice) else "￥" + FormatUtils.formatDouble2(minPrice) + "-" + FormatUtils.formatDouble2(maxPrice)
                            text_postage.text = if (goods.postage == 0.0) "包邮" else "￥" + FormatUtils.formatDouble2(goods.postage)
                            text_oldprice.text = if (maxOriginalPrice == minOriginalPrice) "￥" + FormatUtils.formatDouble2(maxOriginalPrice) else "￥" + FormatUtils.formatDouble2(minOriginalPrice) + "-" + FormatUtils.formatDouble2(maxOriginalPrice)
                            title = goods.title
                            describ = goods.describ
                            val url = goods.url
                            text_title.text = title
                            text_detail.text = describ
                            // Stores title, description, lowest price, full image URL and link in
                            // App.tempData for other screens.
                            App.tempData.apply {
                                productTitle = title
                                productInfo = describ
                                productPrice = minPrice
                                productPic = HttpApi.IMAGE_URL + img
                                productUrl = url
                            }
                            web = UMWeb(url)
                            web!!.title = title//标题
                            web!!.setThumb(UMImage(this, HttpApi.IMAGE_URL + img))  //缩略图
                            web!!.description = describ//描述

                            // The carousel and the long detail image list are set only when their
                            // parsed lists are non-empty; otherwise those views keep their
                            // previous state.
                            val shopRoastingPic = ConvertUtils.string2List2(goods.shopRoastingPic)
                            val shopRoastingPicBack = ConvertUtils.string2List2(goods.shopRoastingPicBack)
                            if (shopRoastingPic != null && shopRoastingPic.size > 0) {
                                initialize(shopRoastingPic)
                            }
                            if (shopRoastingPicBack != null && shopRoastingPicBack.size > 0) {
                                val adapter = ImageListAdapter(this, shopRoastingPicBack)
                                recyclerView.isNestedScrollingEnabled = false
                                recyclerView.layoutManager = AutoLinearLayoutManager(this)
                                recyclerView.adapter = adapter
                            }
                            // shop and product take the shop and goods data now; singleOrder adds
                            // the quantity later.
                            shop.name = goods.shopName
                            shop.shopId = goods.shopId
                            product.name = goods.title
                            product.freight = goods.postage
                            product.pic = img
                        }
                        -1 -> ToastUtils.showToast(this, "请求失败")
                    }
                }
                HttpApi.ADDSHOPCART -> {    // 加入购物车
                    val jsonobject = JSON.parseObject(result)
                    // The code is compared as text, so a numeric 0 and a string "0" both match.
                    when (jsonobject["code"].toString()) {
                        "0" -> {
                            ToastUtils.showToast(this, "加入成功")
                            // sendMessage passes REFRESH_SHOPCART on; this screen's Event has no
                            // branch for it.
                            sendMessage(MessageEvent(HttpApi.REFRESH_SHOPCART))
                        }
                        "-1" -> ToastUtils.showToast(this, jsonobject["msg"].toString())
                    }
                }
                HttpApi.COLLECTORNOT -> {   // 收藏或取消
                    val jsonobject = JSON.parseObject(result)
                    when (jsonobject["code"].toString()) {
                        "0" -> {
                            // Flips the local state and label instead of fetching the detail
                            // again.
                            when (isCollect) {
                                0 -> {
                                    text_collect.setSelected(true)
                                    text_collect.text = "已收藏"
                                    isCollect = 1
                                }
                                1 -> {
                                    text_collect.setSelected(false)
                                    text_collect.text = "收藏"
                                    isCollect = 0
                                }
                            }
                        }
                        "-1" -> ToastUtils.showToast(this, jsonobject["msg"].toString())
                    }
                }
                HttpApi.RECOMMENDGOODS -> { // 猜你喜欢
                    val jsonobject = JSON.parseObject(result)
                    when (jsonobject["code"].toString()) {
                        "0" -> {
                            val response = jsonobject.getJSONArray("result").toJSONString()
                            val list = JSON.parseArray(response, SearchList::class.java)
                            // Appends to the list the adapter already holds, then redraws the
                            // grid.
                            searchList.addAll(list)
                            adapter!!.notifyDataSetChanged()
                        }
                        "-1" -> ToastUtils.showToast(this, jsonobject["msg"].toString())
                    }
                }
            }
        }
    }

    /**
     * 图片轮播放大
     */
    private fun showImgDialog(imgs: List<String>, pos: Int) {
        // Opens the zoom viewer at pos; the cast requires imgs to be an ArrayList at run time,
        // otherwise it throws ClassCastException.
        ZoomPhotoView.size(12f).bacColor(Color.BLACK).color(Color.WHITE).current(pos).build()
                .apply {
                    addImages(imgs as ArrayList<String>)
                    show(supportFragmentManager, "tag")
                }
    }

    /**
     * 套餐弹窗
     */
    private fun comboPopup() {
        // The null check builds the PopupWindow and looks up its views only once; the value and
        // listeners below are set on every call.
        if (popupWin == null) {
            popupView = View.inflate(this, R.layout.popup_combo, null)
            ll_popup = popupView.findViewById(R.id.ll_popup)
            popupWin = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A background drawable together with focusable lets the PopupWindow close on back and
            // on touches outside it.
            popupWin!!.setBackgroundDrawable(BitmapDrawable())
            popupWin!!.isFocusable = true
            iamgeClose = popupView.findViewById(R.id.iamge_close)
            iamgeLogo = popupView.findViewById(R.id.iamge_logo)
            textSure = popupView.findViewById(R.id.text_sure)
            textPrice = popupView.findViewById(R.id.text_price)
            textStock = popupView.findViewById(R.id.text_stock)
            textReduce = popupView.findViewById(R.id.text_reduce)
            textIncrease = popupView.findViewById(R.id.text_increase)
            textCount = popupView.findViewById(R.id.text_count)
            gvSize = popupView.findViewById(R.id.gvSize)
            gvColor = popupView.findViewById(R.id.gvColor)
        }
        // Captures the layout text with its token before any replacement, then shows 0 until the
        // detail response sets the real stock.
        stockTemplate = textStock.text.toString()
        textStock.text = stockTemplate.replace("\\[robNname]".toRegex(), "0")
        GlideUtils.loadCommonPic(this, HttpApi.IMAGE_URL + img, R.mipmap.place_holder, iamgeLogo)
        // Every touch on the popup's root is consumed; lifting the finger above the top of
        // ll_popup, in the space over the sheet, closes the popup.
        popupView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val svHeight = v.findViewById<LinearLayout>(R.id.ll_popup).top
                val y = event.y.toInt()
                if (event.action == MotionEvent.ACTION_UP) {
                    if (y < svHeight) {
                        popupWin!!.dismiss()
                    }
                }
                return true
            }
        })
        iamgeClose.setOnClickListener {
            popupWin!!.dismiss()
        }
        textReduce.setOnClickListener {
            if (count > 1) {
                count--
                textCount.text = count.toString()
            }
        }
        textIncrease.setOnClickListener {
            count++
            textCount.text = count.toString()
        }
        // Confirm copies the choice from App.tempData into this screen's fields, needs both a size
        // and a combo id, rejects a combo with zero stock, then acts on flag. For example, with
        // flag 2, a size set and stock 3, the popup closes and singleOrder opens the order screen.
        textSure.setOnClickListener {
            comboId = App.tempData.comboId
            stock = App.tempData.comboStock
            product.size = App.tempData.size
            product.color = App.tempData.color
            product.price = App.tempData.price
            if (App.tempData.size.isNotEmpty() && comboId.isNotEmpty()) {
                if (stock == 0) {
                    ToastUtils.showToast(this, "库存不足,请重新选择")
                    return@setOnClickListener
                }
                popupWin!!.dismiss()
                when (flag) {
                    1 -> addShopcart()
                    2 -> singleOrder()
                    3 -> text_combo.text = "尺码:${App.tempData.size} , 颜色:${App.tempData.color}"

                }
            } else {
                ToastUtils.showToast(this, "请选择套餐")
            }
        }
    }

    /**
     * 立刻购买
     */
    private fun singleOrder() {
        // Builds a one-shop, one-product order from shop and product with the current count, then
        // opens ShoppingActivity with flag, product id, combo id and count.
        val selectproduct = ArrayList<SelectProduct>()
        product.count = count
        selectproduct.add(product)
        shop.selectproduct = selectproduct
        shopcartList.add(shop)
        App.tempData.shopcartList = shopcartList
        App.tempData.productName = title
        val bundle = Bundle()
        bundle.putInt("flag", flag)
        bundle.putString("id", goodsId)
        bundle.putString("comboId", App.tempData.comboId)
        bundle.putInt("count", count)
        startActivity(ShoppingActivity::class.java, bundle)
    }

    /**
     * Runs on the main thread because it changes views; it receives bus messages and is also
     * called directly from onSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        var message = messageEvent.message
        // Every open product screen receives the taps; only the one whose popup is showing takes them.
        if (message != HttpApi.PRODUCT_DETAIL_SUCCESS && !popupWin!!.isShowing) return
        when (message) {
            HttpApi.PRODUCT_DETAIL_SUCCESS -> {
                messageEvent.bean.apply {
                    // The bean carries the combo list posted from the detail response. The colour
                    // grid starts with the first combo's colours until a size is clicked, and empty
                    // when the product has no combo.
                    val commboBeans = this as ArrayList<ProductDetail.CommboBean>
                    val adapter = SizeListAdapter(this@ProductDetailActivity, commboBeans)
                    gvSize.adapter = adapter
                    val commbo = commboBeans.getOrNull(0)
                    var list = commbo?.commodityComboList ?: ArrayList()
                    val colorListAdapter = ColorListAdapter(this@ProductDetailActivity, list)
                    gvColor.adapter = colorListAdapter
                }
                // Unlike the page, the popup shows the raw Double text, e.g. 9.9 and 19.9 give
                // ￥9.9-19.9.
                textPrice.text = if (minPrice == maxPrice) "￥" + minPrice else "￥" + minPrice.toString() + "-" + maxPrice.toString()
            }
            HttpApi.CHANGE_SIZE -> {// 点击尺码
                messageEvent.bean.apply {
                    // The bean is the colour list of the tapped size and replaces the colour grid.
                    val colors = this as ArrayList<ProductDetail.CommboBean.CommodityComboListBean>
                    val adapter = ColorListAdapter(this@ProductDetailActivity, colors)
                    gvColor.adapter = adapter
                }
            }
            HttpApi.SELECT_COMBO -> {
                // A chosen combo switches the popup to that combo's own price, formatted to two
                // places, and writes its stock into the template.
                val comboStock = messageEvent.comboStock
                val price = messageEvent.comboPrice
                textPrice.text = "￥" + FormatUtils.formatDouble2(price)
                val token = "\\[robNname]".toRegex()
                textStock.text = stockTemplate.replace(token, comboStock.toString())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK needs the result from the sharing app's activity before it can call
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onRestart() {
        super.onRestart()
        // Back in front, this screen's confirmed choice is again the one that add-to-cart, buy and
        // the order screen read.
        App.tempData.apply {
            // If nothing was confirmed on this screen, comboId is still empty here, so add-to-cart
            // and buy open the popup again.
            comboId = this@ProductDetailActivity.comboId
            comboStock = stock
            size = product.size
            color = product.color
            price = product.price
        }
    }
}
