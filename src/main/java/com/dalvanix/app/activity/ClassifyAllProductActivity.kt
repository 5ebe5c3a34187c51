/*
 * Shows a paged, two-column grid of products for one category and lets the user re-sort it. The
 * intent's "flag" picks one of two POST endpoints, both fed the same "type" value and the shared
 * sort fields. Sort tabs, pull-to-refresh and load-more first update pageNo and those sort fields,
 * then call getData to send the request. onSuccess parses the reply and either replaces the list
 * on page 1 or appends to it, then redraws.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.SearchListAdapter
import com.dalvanix.app.bean.SearchList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.MyGridLayoutManager

class ClassifyAllProductActivity : BaseActivity(), View.OnClickListener {
    private var adapter: SearchListAdapter? = null
    /**
     * Price tab toggle, flipped on every tap. Tracing from false: the first tap sets it true and
     * sends priceSort "-1" with the down arrow; the second tap sets it false and sends "1" with
     * the up arrow.
     */
    private var price = false
    /**
     * Date tab toggle, working the same way as price but for dateSort.
     */
    private var time = false
    /**
     * This same list object is handed to SearchListAdapter, and onSuccess clears and fills it in
     * place instead of replacing it.
     */
    private var searchList = ArrayList<SearchList>()
    /**
     * Pages are 1-based. Every sort tap and every refresh resets this to 1, and load-more raises
     * it by 1. onSuccess reads it to choose between clearing and appending.
     */
    var pageNo = 1
    private var pageSize = 10
    private var type: String = ""
    /**
     * Selects the endpoint in getData: 1 uses the area filter and 2 the classificationId filter.
     * Any other value sends no request.
     */
    private var flag = 1

    /**
     * Each sort tab sets at most one of these three keys and blanks the other two, so a request
     * carries at most one non-empty sort key.
     */
    private var dateSort = ""//时间
    private var priceSort = ""//价格
    private var salesSort = ""//销量

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
            // The default tab clears all three sort keys. It also puts the neutral icon back on
            // the date and price tabs so neither shows an arrow.
            R.id.text_01 -> {
                resetTextColor()
                findViewById<TextView>(R.id.text_01).isSelected = true
                dateSort = ""
                priceSort = ""
                salesSort = ""
                pageNo = 1
                getData()
                var drawable = resources.getDrawable(R.mipmap.price_normal)
                drawable.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                findViewById<TextView>(R.id.text_02).setCompoundDrawables(null, null, drawable, null)
                findViewById<TextView>(R.id.text_03).setCompoundDrawables(null, null, drawable, null)
            }
            R.id.text_02 -> {
                resetTextColor()
                findViewById<TextView>(R.id.text_02).isSelected = true
                // The direction is taken from the toggle before flipping it, and setTextIcon then
                // receives the new value, so a true toggle shows the down arrow next to "-1".
                if (time) {
                    time = false
                    dateSort = "1"
                    priceSort = ""
                    salesSort = ""
                } else {
                    time = true
                    dateSort = "-1"
                    priceSort = ""
                    salesSort = ""
                }
                setTextIcon(
                    time,
                    findViewById<TextView>(R.id.text_02)
                )
                pageNo = 1
                getData()
            }
            R.id.text_03 -> {
                resetTextColor()
                findViewById<TextView>(R.id.text_03).isSelected = true
                if (price) {
                    price = false
                    dateSort = ""
                    priceSort = "1"
                    salesSort = ""
                } else {
                    price = true
                    dateSort = ""
                    priceSort = "-1"
                    salesSort = ""
                }
                setTextIcon(
                    price,
                    findViewById<TextView>(R.id.text_03)
                )
                pageNo = 1
                getData()
            }
            R.id.text_04 -> {
                resetTextColor()
                findViewById<TextView>(R.id.text_04).isSelected = true
                dateSort = ""
                priceSort = ""
                // Sales has no toggle: it always sends "-1" and leaves the tab icons unchanged.
                salesSort = "-1"
                pageNo = 1
                getData()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_all_product
    }


    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
    }

    override fun initData() {
        // Both values come from the launch intent. If "flag" is absent, getInt returns 0 and
        // getData sends nothing.
        type = intent.extras!!.getString("type")

        flag = intent.extras!!.getInt("flag")

        getData()
    }

    fun getData() {
        when (flag) {
            1 -> {
                productList(pageNo)
            }
            2 -> {
                productList2(pageNo)
            }
        }
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_left)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.text_01)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.text_02)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.text_03)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.text_04)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.text_01)!!.isSelected = true
        findViewById<ImageView>(R.id.iv_left)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left)!!.setImageResource(R.mipmap.left_arrow_g)
        findViewById<TextView>(R.id.tv_center)!!.text = "更多商品"
    }

    private fun initRecyclerView() {
        val recyclerview = findViewById<XRecyclerView>(R.id.recyclerview)
        // A span count of 2 lays products out two per row.
        recyclerview.layoutManager = MyGridLayoutManager(this, 2)
        recyclerview.isNestedScrollingEnabled = false
        adapter = SearchListAdapter(this, searchList)
        recyclerview.adapter = adapter
        // 刷新与加载更多的进度样式
        recyclerview.setRefreshProgressStyle(25)
        recyclerview.setLoadingMoreProgressStyle(25)
        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Restarting at page 1 makes onSuccess clear the old rows before adding the new
                // ones.
                pageNo = 1
                getData()
                findViewById<XRecyclerView>(R.id.recyclerview).refreshComplete()
            }

            override fun onLoadMore() {
                // Load-more waits 1000 ms before asking for the next page. pageNo is raised before
                // the request, so after page 1 this asks for page 2 and the reply is appended.
                Handler().postDelayed({
                    pageNo += 1
                    getData()
                    findViewById<XRecyclerView>(R.id.recyclerview).loadMoreComplete()
                }, 1000)
            }
        })
    }

    //将所有排序标签恢复为未选中
    private fun resetTextColor() {
        findViewById<TextView>(R.id.text_01).isSelected = false
        findViewById<TextView>(R.id.text_02).isSelected = false
        findViewById<TextView>(R.id.text_03).isSelected = false
        findViewById<TextView>(R.id.text_04).isSelected = false
    }

    //设置图标位置的箭头方向的显示
    private fun setTextIcon(descending: Boolean, textView: TextView) {

        if (descending) {
            var drawable = resources.getDrawable(R.mipmap.price_down)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            textView.setCompoundDrawables(null, null, drawable, null)
        } else {
            var drawable = resources.getDrawable(R.mipmap.price_up)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            textView.setCompoundDrawables(null, null, drawable, null)
        }

    }


    /**
     * 商品搜索
     */
    private fun productList(pageNo: Int) {
        // The request body for the area endpoint. productList2 builds the same map but uses
        // "classificationId" and CLASSIFYPRODUCT instead.
        val content = HashMap<String, Any>()
        content["pageNo"] = pageNo
        content["area"] = type
        content["shopId"] = App.tempData.shopId
        content["pageSize"] = pageSize
        content["dateSort"] = dateSort
        content["priceSort"] = priceSort
        content["salesSort"] = salesSort
        // The endpoint constant is used both as the request tag and as the path after BASE_URL.
        // The tag comes back as whereRequest in onSuccess.
        HttpApi.requestHttpPost(
            HttpApi.CLASSIFYALLPRODUCT,
            HttpApi.BASE_URL + HttpApi.CLASSIFYALLPRODUCT,
            content,
            this
        )
    }


    private fun productList2(pageNo: Int) {
        val content = HashMap<String, Any>()
        content["pageNo"] = pageNo
        content["classificationId"] = type
        content["shopId"] = App.tempData.shopId
        content["pageSize"] = pageSize
        content["dateSort"] = dateSort
        content["priceSort"] = priceSort
        content["salesSort"] = salesSort
        HttpApi.requestHttpPost(
            HttpApi.CLASSIFYPRODUCT,
            HttpApi.BASE_URL + HttpApi.CLASSIFYPRODUCT,
            content,
            this
        )
    }

    /**
     * 网络请求回调
     * @param result
     * @param whereRequest
     */
    override fun onSuccess(result: String, whereRequest: String) {
        // Empty bodies and replies tagged for any other request are dropped here.
        if (result.length <= 0 || (whereRequest != HttpApi.CLASSIFYALLPRODUCT && whereRequest != HttpApi.CLASSIFYPRODUCT)) {
            return
        }
        val resultJson = JSON.parseObject(result)
        // The code is compared as text, so a numeric 0 and a string "0" both match. Codes other
        // than "0" and "-1" are ignored without feedback.
        when ("${resultJson.get("code")}") {
            "0" -> {
                var searchList = JSON.parseArray(
                    resultJson.getJSONArray("result").toJSONString(),
                    SearchList::class.java
                )
                // This checks pageNo as it stands when the reply arrives: page 1 replaces the
                // list, and later pages append to it.
                if (pageNo==1){
                    this.searchList.clear()
                }
                this.searchList.addAll(searchList)
                adapter!!.notifyDataSetChanged()
            }
            "-1" -> {
                ToastUtils.showToast(this, "失败")
            }
        }
    }
}
