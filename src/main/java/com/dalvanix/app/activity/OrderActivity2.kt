/*
 * Shows the signed-in user's orders for the status passed in the launching Intent, loading them
 * page by page from the server into a pull-to-refresh list. initView sets up the title and the
 * list, then initData requests page 1. Refresh, load-more and delete all go back through
 * orderList, and every reply arrives in onSuccess, which tells the requests apart by their HttpApi
 * tag. The orderList field is the same list the adapter holds, so it is changed in place and the
 * adapter is notified. pageNo is the shared paging cursor: page 1 replaces the list, and later
 * pages are appended to it.
 */
package com.dalvanix.app.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.OrderListAdapter
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.OrderList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_order2.*

class OrderActivity2 :BaseActivity(), View.OnClickListener {
    // Created in initRecyclerView, and onSuccess dereferences it with !!, so initRecyclerView must
    // run before any list reply arrives.
    private var adapter: OrderListAdapter? = null

    var orderList = ArrayList<OrderList>();
    // Holds the page most recently requested; onSuccess reads it to choose between clearing and
    // appending, so it must be set before orderList is called.
    var pageNo=1;
    private var pageSize=10
    // Sent as "state" with every list request and used to pick the title; the default is replaced
    // by the Intent extra.
    private var status = "1"

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
    }

    override fun initData() {
        orderList(pageNo)
    }

    override fun getLayoutId()=R.layout.activity_order2

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_left->finish()
        }
    }

    private fun initViews() {
        // Requires a "status" string extra; any value other than 1, 2, 3 or 9 falls to the general
        // title.
        status = intent.extras.getString("status")
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        iv_left.setOnClickListener(this)
        when(status){
            "1"->tv_center.text="待付款"
            "2"->tv_center.text="待发货"
            "3"->tv_center.text="待收货"
            "9"->tv_center.text="退款/售后"
            else->tv_center.text="我的订单"
        }
    }

    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = mLayoutManager
        recyclerview.isNestedScrollingEnabled = false
        adapter = OrderListAdapter(this, orderList)
        recyclerview.adapter = adapter
        recyclerview.setRefreshProgressStyle(25)
        recyclerview.setLoadingMoreProgressStyle(25)
        //点击事件
        adapter!!.setOnItemClickListener(object : OrderListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) =
                 Bundle().run {
                     // Click positions are one higher than list indices, so pos 1 opens
                     // orderList[0].
                     val order = orderList[pos-1]
                     putString("recordNum",order.recordNum)
                     // Passes the order's recordNum to OrderDetailActivity under the "recordNum"
                     // key.
                     startActivity(OrderDetailActivity::class.java,this) //跳转到对应的页面
                 }

            override fun onDeleteClick(view: View, pos: Int) {
                var dialog = AlertDialog.Builder(this@OrderActivity2)
                        .setMessage("确定删除该订单?")
                        .setNegativeButton(R.string.cancel,null)
                        .setPositiveButton(R.string.sure, object : android.content.DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // The order is looked up only when the user confirms, using the
                                // same one-off shift as item clicks.
                                val order = orderList[pos-1]
                                val orderId = order.recordNum
                                deleteOrder(orderId)
                            }
                        })
                        .create()
                dialog.show()
                // Must come after show(), because AlertDialog has no buttons to return before it
                // is shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }
        })
        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Resetting to 1 makes onSuccess clear the list before it adds the fresh first
                // page.
                pageNo=1
                orderList(pageNo)
                recyclerview.refreshComplete()
            }
            override fun onLoadMore() {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // Advancing the cursor makes the reply get appended; with pageSize 10, the
                        // third load-more requests page 4, which is items 31 to 40.
                        pageNo++
                        orderList(pageNo)
                        recyclerview.loadMoreComplete()
                    }
                }, 500)
            }
        })
    }

    /**
     *订单列表
     */
    fun orderList(pageNo:Int){
        var params= HashMap<String,Any>()
        // The parameter shadows the field, but every caller passes the field itself, so the page
        // that is sent matches the page onSuccess checks.
        params["pageNo"]=pageNo
        params["pageSize"]=pageSize
        params["state"]=status
        params["regUserId"]=App.pref.pid
        HttpApi.requestHttpPost(HttpApi.ORDERLIST,HttpApi.BASE_URL+HttpApi.ORDERLIST,params,this)
    }

    fun deleteOrder(orderId:String){
        var params= HashMap<String,Any>()
        params["recordNum"]=orderId
        params["regUserId"]=App.pref.pid
        HttpApi.requestHttpPost(HttpApi.DELETEORDER,HttpApi.BASE_URL+HttpApi.DELETEORDER,params,this)
    }

    // An empty result is ignored, and codes other than "0" and "-1" have no visible effect.
    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            var json: JSONObject = JSON.parseObject(result)
            if(whereRequest== HttpApi.ORDERLIST){
                when(json.get("code").toString()){
                    "0"->{
                    val data=json.getJSONArray("result").toJSONString()
                    val list = JSON.parseArray(data, OrderList::class.java)
                    // Page 1 replaces the contents, so a refresh or a reload after a delete does
                    // not duplicate rows.
                    if (pageNo==1){
                        orderList.clear()
                    }
                    orderList.addAll(list)
                    adapter!!.notifyDataSetChanged()
                }
                    "-1"-> ToastUtils.showToast(this@OrderActivity2, json.get("msg").toString())
                }
            }else if (whereRequest== HttpApi.DELETEORDER){
                when(json.get("code").toString()){
                    "0"-> {
                        ToastUtils.showToast(this@OrderActivity2, json.get("msg").toString())
                        // Restarts paging from page 1 so the deleted order disappears, and posts
                        // REFRESH_ORDER_COUNT through sendMessage before reloading.
                        pageNo=1
                        sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
                        orderList(pageNo)
                    }
                    "-1"->  ToastUtils.showToast(this@OrderActivity2, json.get("msg").toString())
                }
            }

        }
    }
}
