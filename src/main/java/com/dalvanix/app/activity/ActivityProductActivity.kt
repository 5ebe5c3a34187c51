/*
 * Lists the goods of one promotion in a two-column grid with pull-to-refresh and load-more.
 * initData reads the promotion id from the intent and requests page 1. The refresh and load-more
 * listeners change pageNo and request again. onSuccess parses the result array into SearchList
 * items. When pageNo is 1 it clears searchList first, otherwise it appends, and then it notifies
 * the adapter.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.SearchListAdapter
import com.dalvanix.app.bean.SearchList
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.MyGridLayoutManager
import kotlinx.android.synthetic.main.activity_activity_product.*
import java.util.ArrayList
import java.util.HashMap

/**
 * 活动入口商品列表页面
 */
class ActivityProductActivity : BaseActivity(), View.OnClickListener {
    private var adapter: SearchListAdapter? = null
    private var searchList: ArrayList<SearchList> = ArrayList()
    /**
     * Page of the latest request. onSuccess reads this field to choose between replacing and
     * appending, so it must be updated before productList is called.
     */
    var pageNo = 1
    private var pageSize = 10
    private var promotionId: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
    }

    override fun initData() {
        // The launching intent must carry extras with an "id" string. That value is sent as
        // goodsPromotionId with every page request.
        promotionId = intent.extras.getString("id")
        productList(pageNo)
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.iv_left -> finish()
        }
    }

    private fun initViews() {
        iv_left.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        tv_center.text="活动商品"
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        val layoutManager =
            MyGridLayoutManager(this, 2)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.isNestedScrollingEnabled = false
        adapter = SearchListAdapter(this, searchList)
        recyclerView!!.adapter = adapter
        recyclerView!!.setRefreshProgressStyle(25)
        recyclerView!!.setLoadingMoreProgressStyle(25)
        recyclerView!!.setLoadingListener(object : XRecyclerView.LoadingListener {

            override fun onRefresh() {
                // Resetting pageNo before the request makes onSuccess drop the old items instead
                // of appending.
                pageNo = 1
                productList(1)
                // This is called right after the request is sent, not when the response arrives.
                recyclerView!!.refreshComplete()
            }

            override fun onLoadMore() {
                // After a 1 s delay the page advances, e.g. from 1 to 2, and that page is
                // requested. Its items are appended because pageNo is no longer 1.
                Handler().postDelayed({
                    pageNo++
                    productList(pageNo)
                    recyclerView!!.loadMoreComplete()
                }, 1000)

            }
        })
    }

    fun productList(pageNo: Int) {
        var params: HashMap<String, Any> = HashMap()
        // This parameter shadows the pageNo field. The field, not this value, decides replace
        // versus append in onSuccess.
        params.put("pageNo", pageNo)
        params.put("goodsPromotionId", promotionId)
        HttpApi.requestHttpPost(
            HttpApi.ACTIVITYPROUDCTLIST,
            HttpApi.BASE_URL + HttpApi.ACTIVITYPROUDCTLIST,
            params,
            this
        )
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (result.length > 0 && whereRequest == HttpApi.ACTIVITYPROUDCTLIST) {
            //---------------对服务器返回数据进行操作----------------------
            val json = JSON.parseObject(result)
            when (json["code"].toString()) {
                "0" -> {
                    val array = JSON.parseArray(
                        json.getJSONArray("result").toJSONString(),
                        SearchList::class.java
                    )
                    // Example: after pull-to-refresh pageNo is 1, so the old items are dropped.
                    // After one load-more it is 2, so the new items follow the existing ones.
                    if (pageNo == 1) {
                        searchList.clear()
                    }
                    searchList.addAll(array)
                    adapter!!.notifyDataSetChanged()
                }
                "-1" -> ToastUtils.showToast(this, "失败")
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_activity_product
    }
}
