/*
 * Shows the current user's saved goods as a two-column pull-to-refresh list, and lets the user
 * open or remove each item. Pages are requested through HttpApi with this activity as the
 * callback, and onSuccess tells the replies apart by the request key passed as the first argument.
 * The shared pageNo field decides whether a reply replaces the list (page 1) or is appended to it.
 * Refresh, load-more and a successful removal all change pageNo before fetching. collectList is
 * handed to the adapter once, edited in place, and then the adapter is notified.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.CollectListAdapter
import com.dalvanix.app.bean.CollectList
import com.dalvanix.app.bean.RecommendList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.MyGridLayoutManager
import kotlinx.android.synthetic.main.activity_collect.*

class CollectActivity : BaseActivity(), View.OnClickListener {
    private var collectList = ArrayList<CollectList>()
    private var adapter: CollectListAdapter? = null
    private var pageSize = 10
    // Next page to request. onSuccess reads this field to choose between clearing and appending,
    // so it must be set before the matching request is sent.
    var pageNo = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_collect
    }

    override fun initData() {
        collectList(pageNo)
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
        }
    }

    private fun initViews() {
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        iv_left.setOnClickListener(this)
        tv_center.text = "我的收藏"
    }

    private fun initRecyclerView() {
        val layoutManager = MyGridLayoutManager(this@CollectActivity, 2)
        recyclerview.layoutManager = layoutManager
        recyclerview.isNestedScrollingEnabled = false
        adapter = CollectListAdapter(this@CollectActivity, collectList)
        recyclerview.adapter = adapter
        recyclerview.setRefreshProgressStyle(25)
        recyclerview.setLoadingMoreProgressStyle(25)

        adapter!!.setOnItemClickListener(object : CollectListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                val bundle = Bundle()
                // Adapter positions are one ahead of list indices, so pos 1 maps to
                // collectList[0]. The goods id and image are passed on as the "id" and "img"
                // extras.
                bundle.putString("id", collectList[pos-1].goodsId)
                bundle.putString("img", collectList[pos-1].shopRoastingPic)
                startActivity(ProductDetailActivity::class.java, bundle)
            }

            override fun onDelClick(view: View, pos: Int) {
                // Removal uses the same one-position shift. The list is only reloaded after the
                // server confirms the removal in onSuccess.
                collectOrNot(collectList[pos-1].goodsId)
            }
        })

        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Resetting to 1 makes the reply replace the list instead of being appended. The
                // spinner is stopped right after the request is sent, not when the reply arrives.
                pageNo = 1
                collectList(pageNo)
                recyclerview.refreshComplete()
            }

            override fun onLoadMore() {
                // After a one-second delay the page is advanced, for example from 1 to 2, so the
                // reply is added after the items already shown.
                Handler().postDelayed({
                    pageNo++
                    collectList(pageNo)
                    recyclerview.loadMoreComplete()
                }, 1000)
            }
        })
    }


    // The parameter shadows the pageNo field, but onSuccess reads the field, so callers pass the
    // field's current value. Page size is fixed at 10, and the user comes from App.pref.pid.
    fun collectList(pageNo: Int) {
        val map = HashMap<String, Any>()
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        map["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(
            HttpApi.COLLECTLIST,
            HttpApi.BASE_URL + HttpApi.COLLECTLIST,
            map,
            this
        )
    }

    private fun collectOrNot(id: String?) {
        val map = HashMap<String, Any>()
        // Throws if the goods id is null. Every removal from this screen sends type 2.
        map["goodsId"] = id!!
        map["regUserId"] = App.pref.pid
        map["type"] = 2
        HttpApi.requestHttpPost(
            HttpApi.COLLECTORNOT,
            HttpApi.BASE_URL + HttpApi.COLLECTORNOT,
            map,
            this
        )
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty reply is ignored: neither branch runs and the list stays as it was.
        if (result.isNotEmpty()) {
            val jsonObject = JSON.parseObject(result)
            if (whereRequest == HttpApi.COLLECTLIST) {
                // Only code and msg are read from this RecommendList parse; the items themselves
                // come from the raw "list" array. Codes other than 0 and -1 are ignored.
                val baseEntity = JSON.parseObject(result, RecommendList::class.java)
                when (baseEntity.code) {
                    0 -> {
                        val data = jsonObject.getJSONArray("list").toJSONString()
                        val collectLists = JSON.parseArray(data, CollectList::class.java)
                        if (pageNo == 1) {
                            collectList.clear()
                        }
                        collectList.addAll(collectLists)
                        adapter!!.notifyDataSetChanged()
                    }
                    -1 -> {
                        ToastUtils.showToast(this, baseEntity.msg)
                    }
                }
            } else if (whereRequest == HttpApi.COLLECTORNOT) {
                // Here the code is compared as text, so a numeric 0 and a string "0" both match.
                // Success reloads from page 1, which clears the list and fills it again.
                when (JSON.parseObject(result).get("code").toString()) {
                    "0" -> {
                        pageNo = 1
                        collectList(pageNo)
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, "请求失败")
                    }
                }
            }
        }
    }
}
