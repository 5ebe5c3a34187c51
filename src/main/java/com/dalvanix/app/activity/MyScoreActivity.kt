/*
 * Shows the user's points history as a paged list under a header that holds the total points.
 * initRecyclerView inflates the header, keeps its text_total view and adds it to the
 * XRecyclerView, then attaches the adapter and the refresh and load-more listeners. Each request
 * sends pageNo, pageSize and the stored user id through HttpApi. onSuccess handles SCORELIST
 * replies: it writes totalIntegral into the header and, depending on pageNo, replaces or extends
 * scoreList before notifying the adapter.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.MyScoreAdapter
import com.dalvanix.app.bean.ScoreList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_my_score.*

class MyScoreActivity : BaseActivity(), View.OnClickListener {

    // The adapter holds this same list object, which is cleared and appended to in place.
    private var scoreList = ArrayList<ScoreList>()

    private var adapter: MyScoreAdapter? = null

    // Stays null until initRecyclerView inflates the header; onSuccess writes the total into it.
    private var text_total: TextView? = null

    // Page counter: 1 on start and refresh, incremented by load-more; onSuccess reads it to decide
    // whether to clear the list.
    var pageNo = 1

    private val pageSize = 10

    override fun getLayoutId(): Int {
        return R.layout.activity_my_score
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))

        initViews()
        initRecyclerView()
    }

    override fun initData() {
        scoreList(pageNo)

    }

    override fun onClick(view: View) {
        when(view.id) {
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
        tv_center.text = "积分明细"
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        val mActivity = this@MyScoreActivity

        // The header is inflated without a parent and then attached to the list through
        // addHeaderView.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_recyclerview_header4, null)
        text_total = view.findViewById<TextView>(R.id.text_total)
        // The header is added before the adapter is set.
        recyclerview.addHeaderView(view)

        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = OrientationHelper.VERTICAL
        recyclerview.layoutManager = layoutManager
        recyclerview.isNestedScrollingEnabled = false


        adapter = MyScoreAdapter(mActivity, scoreList)
        recyclerview.adapter = adapter
        recyclerview.setRefreshProgressStyle(25)//设置下拉刷新Style
        recyclerview.setLoadingMoreProgressStyle(25)//设置加载更多Style

        adapter!!.setOnItemClickListener(object : MyScoreAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {

            }
        })


        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                pageNo = 1
                // pageNo is 1 again, so the reply replaces the existing rows.
                scoreList(pageNo)
                recyclerview.refreshComplete()
            }

            override fun onLoadMore() {
                //网络加载数据
                Handler().postDelayed({
                    // The 500 ms delay comes before the increment, so page 2 is requested half a
                    // second after the end of page 1 is reached.
                    pageNo++
                    scoreList(pageNo)
                    recyclerview.loadMoreComplete()
                }, 500)
            }
        })
    }

    /**
     * 我的积分
     */
    fun scoreList(pageNo: Int) {
        val params = HashMap<String, Any>()
        // pageNo is sent as a string while pageSize goes in as an Int.
        params["pageNo"] = pageNo.toString()
        params["pageSize"] = pageSize
        params["regUserId"] = App.getPref().pid
        // SCORELIST is both the URL suffix and the tag that onSuccess matches as whereRequest.
        HttpApi.requestHttpPost(HttpApi.SCORELIST, HttpApi.BASE_URL + HttpApi.SCORELIST, params, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty reply leaves the total and the list as they were.
        if (result.isEmpty())
            return

        val json = JSON.parseObject(result)
        when (whereRequest) {
            HttpApi.SCORELIST -> {
                // A numeric or string code both become text here; a missing code becomes "null"
                // and matches no branch.
                when("${json["code"]}") {
                    "0" -> {
                        val objectResult = json.getJSONObject("result")
                        // With fastjson, getIntValue gives 0 when totalIntegral is absent or null.
                        val totalIntegral = objectResult.getIntValue("totalIntegral")
                        val lists = JSON.parseArray(objectResult.getJSONArray("list").toJSONString(), ScoreList::class.java)
                        // This is the pageNo field that refresh and load-more change, not the
                        // argument of scoreList.
                        if (pageNo == 1) {
                            scoreList.clear()
                        }
                        // The header is overwritten on every page, so loading page 2 shows the
                        // total from that later reply.
                        text_total!!.text = totalIntegral.toString()
                        scoreList.addAll(lists)
                        adapter!!.notifyDataSetChanged()
                    }
                    "-1" -> {
                        // Codes other than 0 and -1 produce no message.
                        ToastUtils.showToast(this, "${json["msg"]}")
                    }
                }
            }
        }
    }
}
