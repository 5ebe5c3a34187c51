/*
 * Shows the user's coupons as a paged list with pull-to-refresh and load-more, and opens a dialog
 * with a coupon's instruction text when its row is tapped. initView sets up the title bar and the
 * XRecyclerView, then initData requests page 1. Refresh and load-more change the pageNo field and
 * post a new request through HttpApi, with this activity as the callback. onSuccess routes the
 * MYCOUPONLIST reply, replaces or extends the shared couponList depending on pageNo, and tells the
 * adapter to redraw.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View

import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.dalvanix.app.R
import com.dalvanix.app.adapter.MyCouponAdapter
import com.dalvanix.app.bean.CouponList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_my_coupon.*
import kotlinx.android.synthetic.main.dialog_info.view.*

class MyCouponActivity : BaseActivity(), View.OnClickListener {

    // The adapter receives this same list object; onSuccess clears it and appends to it rather
    // than assigning a new list.
    private var couponList = ArrayList<CouponList>()

    private var adapter: MyCouponAdapter? = null

    // One-based page counter: onRefresh resets it to 1, onLoadMore increments it before
    // requesting, and onSuccess reads it to choose between clearing and appending.
    var pageNo = 1

    private val pageSize = 10

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupon
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))

        initViews()
        initRecyclerView()
    }

    override fun initData() {
        // pageNo is still 1 here, so the first reply fills an empty list.
        couponList(pageNo)

    }

    override fun onClick(view: View) {
        when(view.id) {
            // Only the back arrow is handled; any other clicked id does nothing.
            R.id.iv_left ->{ finish()
            }
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        iv_left.setOnClickListener(this)
        tv_center.text = "优惠券"
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        val mActivity = this@MyCouponActivity
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = OrientationHelper.VERTICAL
        recyclerview.layoutManager = layoutManager
        recyclerview.isNestedScrollingEnabled = false


        adapter = MyCouponAdapter(mActivity, couponList)
        recyclerview.adapter = adapter
        recyclerview.setRefreshProgressStyle(25)//设置下拉刷新Style
        recyclerview.setLoadingMoreProgressStyle(25)//设置加载更多Style

        adapter!!.setOnItemClickListener(object : MyCouponAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                // 列表带刷新头，位置需减一
                showDialog(couponList[pos - 1].instruction)
            }
        })


        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Resetting to 1 before the request makes onSuccess clear the old rows when the
                // reply arrives.
                pageNo = 1
                couponList(pageNo)
                recyclerview.refreshComplete()
            }

            override fun onLoadMore() {
                //网络加载数据
                Handler().postDelayed({
                    // After page 1 has loaded, reaching the end waits 500 ms, sets pageNo to 2 and
                    // requests that page.
                    pageNo++
                    couponList(pageNo)
                    recyclerview.loadMoreComplete()
                }, 500)
            }
        })
    }

    /**
     * 我的优惠券列表
     */
    fun couponList(pageNo: Int) {
        val params = HashMap<String, Any>()
        // pageNo is sent as a string while pageSize goes in as an Int.
        params["pageNo"] = pageNo.toString()
        params["pageSize"] = pageSize
        params["regUserId"] = App.getPref().pid
        // MYCOUPONLIST serves both as the URL suffix and as the tag that comes back as
        // whereRequest in onSuccess.
        HttpApi.requestHttpPost(HttpApi.MYCOUPONLIST, HttpApi.BASE_URL + HttpApi.MYCOUPONLIST, params, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty reply leaves the list and adapter unchanged.
        if (result.isEmpty())
            return

        val json = JSON.parseObject(result)
        when (whereRequest) {
            HttpApi.MYCOUPONLIST -> {
                // The string template turns a numeric 0 and a string "0" alike into "0"; a missing
                // code becomes "null" and matches neither branch.
                when("${json["code"]}") {
                    "0" -> {
                        // The result array is serialized back to text and parsed into CouponList
                        // objects.
                        val coupons = JSON.parseArray(
                            json.getJSONArray("result").toJSONString(),
                            CouponList::class.java
                        )
                        // This checks the pageNo field, not the argument passed to couponList, so
                        // it reflects the last change made by refresh or load-more.
                        if (pageNo == 1) {
                            couponList.clear()
                        }
                        couponList.addAll(coupons)
                        adapter!!.notifyDataSetChanged()
                    }
                    "-1" -> {
                        // Codes other than 0 and -1 are ignored without any message.
                        ToastUtils.showToast(this, "${json["msg"]}")
                    }
                }
            }
        }
    }

    private fun showDialog(info : String) {
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_info) //设置dialog布局文件
            .setConvertListener(object : ViewConvertListener{
                override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
                    //进行相关View操作的回调
                    holder!!.convertView.text_info.text= info
                    // Because outside taps are disabled below, the text_ok button is the dialog's
                    // own way to close.
                    holder.convertView.text_ok.setOnClickListener { dialog!!.dismiss()}
                }
            })
            .setMargin(20)     //dialog左右两边到屏幕边缘的距离
            .setOutCancel(false)     //点击空白是否消失
            .show(supportFragmentManager)
    }
}
