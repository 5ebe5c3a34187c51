/*
 * Shows a paged, pull-to-refresh list of coupons and lets the user claim one by tapping it.
 * BaseActivity's onCreate runs initView, which builds the adapter over the shared couponList, and
 * then initData, which requests page 1. Every request goes through HttpApi.requestHttpPost with
 * this activity as the callback. onSuccess tells the replies apart by the endpoint key passed as
 * the first argument. A list reply either replaces or extends couponList depending on the pageNo
 * field, and a successful claim reloads from page 1.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.AllCouponAdapter
import com.dalvanix.app.bean.CouponList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils

import kotlinx.android.synthetic.main.activity_all_coupon.*

class AllCouponActivity : BaseActivity() {
    private var adapter: AllCouponAdapter? = null
    // Shared by reference with the adapter and only changed in place with clear and addAll, so the
    // adapter always sees the same instance.
    private var couponList = ArrayList<CouponList>()
    // Holds the page most recently asked for. onSuccess reads it when a list reply arrives to
    // choose between replacing and appending, so it must be updated before couponList is called.
    var pageNo = 1
    private var pageSize = 10
    override fun getLayoutId(): Int {
        return R.layout.activity_all_coupon
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
    }

    override fun initData() {
        couponList(pageNo)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }

        }
    }

    private fun initViews() {
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        iv_left.setOnClickListener(this)
        tv_center.text = "优惠券"
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = linearLayoutManager
        recyclerview.isNestedScrollingEnabled = false
        //创建适配器
        adapter = AllCouponAdapter(this, couponList)
        recyclerview.adapter = adapter

        recyclerview.refreshProgressStyle = 25
        recyclerview.loadingMoreProgressStyle = 25
        adapter!!.setOnItemClickListener(object : AllCouponAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                // The listener's pos is one higher than the couponList index: pos 1 claims
                // couponList[0].
                getCoupon(couponList.get(pos - 1).id)
            }

        })
        //下拉刷新和上拉加载监听
        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Resetting to 1 makes the next list reply clear couponList instead of appending
                // to it.
                pageNo = 1
                couponList(pageNo)
                recyclerview.refreshComplete()
            }

            override fun onLoadMore() {
                // The next page is requested after a 500 ms delay. pageNo is incremented inside
                // the runnable, so the reply for page 2 is appended because pageNo is no longer 1.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        pageNo++
                        couponList(pageNo)
                        recyclerview.loadMoreComplete()
                    }
                }, 500)
            }
        })
    }

    /**
     * 优惠券列表
     */
    fun couponList(pageNo: Int) {
        val map: MutableMap<String, Any?> = HashMap()
        // pageNo is sent as a string while pageSize goes in as an Int; the map holds Any? values,
        // so both are accepted.
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize
        // The user is identified by the pid kept in preferences, which BindActivity stores after a
        // successful bind.
        map["regUserId"] = App.getPref().pid
        HttpApi.requestHttpPost(HttpApi.COUPONLIST, HttpApi.BASE_URL + HttpApi.COUPONLIST, map, this)
    }

    /**
     * 领取优惠券
     */
    private fun getCoupon(id: String) {
        val map: MutableMap<String, Any?> = HashMap()
        map["regUserId"] = App.getPref().pid
        map["discountCouponId"] = id
        HttpApi.requestHttpPost(HttpApi.GETCOUPON, HttpApi.BASE_URL + HttpApi.GETCOUPON, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            val jsonObject: JSONObject = JSON.parseObject(result)
            if (whereRequest == HttpApi.COUPONLIST) {
                // The code is turned into a string, so a numeric 0 and a string "0" both match. A
                // missing code becomes "null", and any code other than "0" or "-1" falls through
                // with nothing done.
                when ("${jsonObject.get("code")}") {
                    "0" -> {
                        val mlist = JSON.parseArray(
                            jsonObject.getJSONArray("result").toJSONString(),
                            CouponList::class.java
                        )
                        // Example: after a refresh pageNo is 1, so the ten items of page 1 replace
                        // the old list; after one load-more pageNo is 2 and the reply is appended.
                        if (pageNo == 1) {
                            couponList.clear()
                        }
                        couponList.addAll(mlist)
                        adapter!!.notifyDataSetChanged()
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, "${jsonObject.get("msg")}")
                    }
                }
            } else if(whereRequest == HttpApi.GETCOUPON){
                when ("${jsonObject.get("code")}") {
                    "0" -> {
                        ToastUtils.showToast(this, "${jsonObject.get("msg")}")
                        // After a successful claim the list is reloaded from the first page, so
                        // what is shown comes from the server's current data.
                        pageNo =1
                        couponList(pageNo)
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, "${jsonObject.get("msg")}")
                    }
                }
            }
        }
    }
}
