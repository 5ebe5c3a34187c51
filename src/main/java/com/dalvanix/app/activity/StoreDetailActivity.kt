/*
 * Shows one shop: a banner carousel and a two-column grid of its products, loaded one page at a
 * time. initData sends two POST requests carrying shopId, and onSuccess routes each reply by its
 * request key. Banner replies fill rollImg and feed the ImageCycleView; product replies fill
 * searchList, which backs the adapter. The pageNo field drives paging: pull-to-refresh resets it
 * to 1, reaching the bottom of the grid increments it, and a reply that arrives while it is 1
 * replaces the list instead of appending.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.adapter.SearchListAdapter
import com.dalvanix.app.bean.ADInfo
import com.dalvanix.app.bean.RollImg
import com.dalvanix.app.bean.SearchList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.GlideUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.ImageCycleView
import kotlinx.android.synthetic.main.activity_store_detail.*

class StoreDetailActivity : BaseActivity() {
    // Built in initViews and used with !! afterwards, so these must not be touched before initView
    // has run.
    private var adapter: SearchListAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var price = false
    private var time = false
    private var searchList = ArrayList<SearchList>()
    private var rollImg = ArrayList<RollImg>()
    private val infos = ArrayList<ADInfo>()
    // Holds the page last requested; onSuccess reads this field, not the page a reply was for, to
    // choose between clearing and appending. Example: a refresh sets 1 and the reply replaces the
    // list; scrolling to the end then sets 2 and that reply is appended.
    var pageNo = 1
    private var pageSize = 10
    private var type = ""
    private var flag = 1
    private var dateSort = ""
    private var priceSort = ""
    private var salesSort = ""
    // The product page hands its shop over in App.tempData; taken here, so lists opened later show every shop's goods.
    // A recreated screen takes it back from its saved state.
    private var shopId = App.tempData.shopId.also { App.tempData.shopId = "" }
    override fun getLayoutId(): Int {
        return R.layout.activity_store_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs after the property initializer, so a saved id overrides whatever App.tempData held
        // when the screen was rebuilt.
        savedInstanceState?.getString("shopId")?.let { shopId = it }
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    override fun initData() {
        rollImgs()
        productList(pageNo)
    }
    private fun initViews() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_center).text = "店铺详情"
        findViewById<ImageView>(R.id.iv_left).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageResource(R.mipmap.left_arrow_g)
        adapter = SearchListAdapter(this, searchList)
        gridLayoutManager = GridLayoutManager(this, 2)
        recyclerView!!.setLayoutManager(gridLayoutManager)
        recyclerView!!.setAdapter(adapter)

        swipeRdfreshLayout.setOnRefreshListener {
            swipeRdfreshLayout.post {
                pageNo=1
                productList(pageNo)
                // Refreshing is switched off as soon as the request is sent, so the spinner stops
                // before the new page arrives.
                swipeRdfreshLayout.isRefreshing = false
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fires when scrolling stops with the last item visible. Example: with 10 items, a
                // last visible index of 9 is at least 9, so page 2 is requested. An empty grid
                // reports -1 against an item count of 0, which also passes. Each further stop at
                // the bottom raises pageNo again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && gridLayoutManager!!.findLastVisibleItemPosition() >= gridLayoutManager!!.itemCount - 1) {
                    pageNo++
                    productList(pageNo)
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun onClick(view: View) {
        if (view.id == R.id.iv_left) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("shopId", shopId)
    }
    private fun initialize(rollImg: List<RollImg>) {
        // Rebuilds the carousel entries from scratch, one ADInfo per banner, using shopRoastingPic
        // as the image path.
        infos.clear()
        val length = rollImg.size
        for (k in 0 until length){
            val item = ADInfo()
            item.imgpath = rollImg[k].shopRoastingPic
            infos.add(item)
        }
        imageCycleView.setImageResources(infos, object : ImageCycleView.ImageCycleViewListener {
            override fun onImageClick(info: ADInfo, pos: Int, imageView: View) {
                // The tapped position indexes the rollImg field, so infos and rollImg must stay in
                // the same order. Sort "4" opens WebActivity on linkAddress with flag 1; "2" and
                // any other sort do nothing.
                when (this@StoreDetailActivity.rollImg[pos].sort) {
                    "2" -> {
                    }
                    "4" -> { //h5链接
                        val bundle = Bundle()
                        bundle.putString("url", this@StoreDetailActivity.rollImg[pos].linkAddress)
                        bundle.putInt("flag", 1)
                        startActivity(WebActivity::class.java, bundle)
                    }
                }

            }


            override fun displayImage(imageURL: String, imageView: ImageView) {
                // Paths from the server are relative, so IMAGE_URL is prefixed; the long
                // placeholder shows while the image loads.
                GlideUtils.loadCommonPic(this@StoreDetailActivity, HttpApi.IMAGE_URL + imageURL, R.mipmap.place_holder_long, imageView)
            }

            override fun displayImageSD(i: Int, imageView: ImageView) {

            }
        }, true)
    }
    private fun rollImgs(){
        val params = HashMap<String, Any>()
        params["shopId"] = shopId
        HttpApi.requestHttpPost(HttpApi.STOREROLLIMG, HttpApi.BASE_URL + HttpApi.STOREROLLIMG, params, this)
    }
    fun productList(pageNo: Int) {
        val params = HashMap<String, Any>()
        // Only the page number and shop id are sent, so the server sets the page size.
        params["pageNo"] = pageNo.toString()
        params["shopId"] = shopId
        HttpApi.requestHttpPost(HttpApi.STOREPROUDCTLIST, HttpApi.BASE_URL + HttpApi.STOREPROUDCTLIST, params, this)
    }
    override fun onSuccess(result: String, whereRequest: String) {
        if (result.length > 0) {
            val json = JSON.parseObject(result)
            when (whereRequest) {
                HttpApi.STOREPROUDCTLIST->{ //店铺商品列表
                    when (json.get("code").toString()) {
                        "0" -> {
                            val array = json.getJSONArray("result")
                            // The result array is written back to JSON text and parsed again into
                            // SearchList objects.
                            val goods = JSON.parseArray(array.toJSONString(), SearchList::class.java)
                            //判断是否是下拉刷新
                            if(pageNo==1){
                                searchList.clear()
                            }
                            searchList.addAll(goods)
                            // The whole grid is redrawn, whether the page replaced the list or was
                            // appended to it.
                            adapter!!.notifyDataSetChanged()
                        }
                        "-1" -> ToastUtils.showToast(this, "失败")
                    }
                }
                HttpApi.STOREROLLIMG -> { //店铺轮播图
                    val jsonResponse = JSON.parseObject(result)
                    when (jsonResponse.get("code").toString()) {
                        "0" -> {
                            val array = jsonResponse.getJSONArray("result")
                            val rollImgs = JSON.parseArray(array.toJSONString(), RollImg::class.java)
                            // New banners are appended without clearing rollImg, and initialize
                            // then rebuilds infos from the entire list.
                            this.rollImg.addAll(rollImgs)
                            // An empty banner list leaves the carousel unset.
                            if (this.rollImg.size > 0) {
                                initialize(this.rollImg)
                            }
                        }
                        "-1" -> ToastUtils.showToast(this, jsonResponse.get("msg").toString())
                    }
                }
            }
        }
    }
}
