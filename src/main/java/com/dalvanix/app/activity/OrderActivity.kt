/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list filtered by a status tab.
 * Every request goes through HttpApi.requestHttpPost with this activity as the callback, and
 * onSuccess routes each reply by its request tag. A list reply either replaces or extends
 * orderList, which the adapter shares. Tab changes, pull-to-refresh and successful deletes reset
 * pageNo to 1 before reloading, while load-more increments it. A delete asks for confirmation,
 * posts the order number, then reloads from page one and sends a MessageEvent so order counts
 * elsewhere can refresh.
 */
package com.dalvanix.app.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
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

import java.util.ArrayList
import java.util.HashMap

/**
 * 我的订单
 */
class OrderActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private var pageSize = 10
    /**
     * Status filter sent with every list request; onCheckedChanged rewrites it from the selected
     * tab.
     */
    private var state = "0"
    /**
     * Page of the latest list request. onSuccess reads it to choose between clearing and
     * appending, so it must be set before orderList(page) is called.
     */
    var pageNo = 1
    /**
     * The same list instance is handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    var orderList = ArrayList<OrderList>()
    private lateinit var adapter: OrderListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
    }

    override fun initData() {
        orderList(pageNo)
    }

    /**
     * Tab five maps to "5", not "4". An unmatched id leaves state as it was. Rows are cleared at
     * once so the previous tab's orders do not stay visible while the new request is in flight.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radio01 -> state = "0"
            R.id.radio02 -> state = "1"
            R.id.radio03 -> state = "2"
            R.id.radio04 -> state = "3"
            R.id.radio05 -> state = "5"
        }
        pageNo = 1
        orderList.clear()
        adapter.notifyDataSetChanged()
        orderList(pageNo)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
        }
    }

    private fun initViews() {
        val raidoGroup = findViewById<RadioGroup>(R.id.raidoGroup)
        raidoGroup.setOnCheckedChangeListener(this)
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setImageResource(R.mipmap.left_arrow_g)
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_center).text = "我的订单"
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this@OrderActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<XRecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        findViewById<XRecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        adapter = OrderListAdapter(this@OrderActivity, orderList)
        findViewById<XRecyclerView>(R.id.recyclerview).adapter = adapter
        findViewById<XRecyclerView>(R.id.recyclerview).setRefreshProgressStyle(25)
        findViewById<XRecyclerView>(R.id.recyclerview).setLoadingMoreProgressStyle(25)
        adapter.setOnItemClickListener(object : OrderListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                val bundle = Bundle()
                // Adapter positions run one ahead of orderList indexes, so pos 1 reads
                // orderList[0].
                bundle.putString("recordNum", orderList[pos - 1].recordNum)
                startActivity(OrderDetailActivity::class.java, bundle)
            }

            override fun onDeleteClick(view: View, pos: Int) {
                val dialog = AlertDialog.Builder(this@OrderActivity)
                        .setMessage("确定删除该订单?")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // The index is read only when the user confirms, using the same
                                // one-position offset as item clicks.
                                val orderId = orderList[pos - 1].recordNum
                                deleteOrder(orderId)
                            }

                        }).create()
                dialog.show()
                // The dialog's buttons can only be fetched once show() has run, which is why the
                // grey colour is applied after it.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }

        })
        findViewById<XRecyclerView>(R.id.recyclerview).setLoadingListener(object : XRecyclerView.LoadingListener {
            // The spinner is stopped as soon as the request is sent. The rows themselves are
            // replaced later, when onSuccess sees pageNo 1 and clears the list.
            override fun onRefresh() {
                pageNo = 1
                orderList(pageNo)
                findViewById<XRecyclerView>(R.id.recyclerview).refreshComplete()
            }

            override fun onLoadMore() {
                // After a 500 ms delay the page advances and is requested. Because pageNo is now
                // above 1, onSuccess appends the reply instead of clearing.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        pageNo++
                        orderList(pageNo)
                        findViewById<XRecyclerView>(R.id.recyclerview).loadMoreComplete()
                    }
                }, 500)
            }
        })
    }

    /**
     * The ORDERLIST tag passed as the first argument is what onSuccess compares against to route
     * the reply.
     */
    fun orderList(page: Int) {
        val params: MutableMap<String, Any> = HashMap()
        params["pageNo"] = page
        params["pageSize"] = pageSize
        params["state"] = state
        params["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.ORDERLIST, HttpApi.BASE_URL + HttpApi.ORDERLIST, params, this@OrderActivity)
    }

    /**
     * Sends the order's recordNum with the user id. The result arrives in onSuccess under the
     * DELETEORDER tag.
     */
    fun deleteOrder(orderId: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["recordNum"] = orderId
        params["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.DELETEORDER, HttpApi.BASE_URL + HttpApi.DELETEORDER, params, this@OrderActivity)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // Empty replies are ignored. The code is compared as text, so a numeric 0 and a string "0"
        // both match. A missing code becomes "null" and matches no branch.
        if (result.length > 0) {
            val json = JSON.parseObject(result)
            if (whereRequest == HttpApi.ORDERLIST) {
                when ("${json.get("code")}") {
                    "0" -> {
                        val list = JSON.parseArray(json.getJSONArray("result").toJSONString(), OrderList::class.java)
                        // With pageSize 10, page 1 clears the list and loads up to 10 rows, and
                        // page 2 appends to give up to 20.
                        if (pageNo == 1) {
                            orderList.clear()
                        }
                        orderList.addAll(list)
                        adapter.notifyDataSetChanged()
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, "${json.get("msg")}")
                    }
                }
            } else if (whereRequest == HttpApi.DELETEORDER) {
                when ("${json.get("code")}") {
                    "0" -> {
                        ToastUtils.showToast(this, "${json.get("msg")}")
                        // Reloads from the first page so the list shows the server's state after
                        // the delete.
                        pageNo = 1
                        orderList(pageNo)
                        sendMessage(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, "删除失败")
                    }
                }
            }
        }
    }
}
