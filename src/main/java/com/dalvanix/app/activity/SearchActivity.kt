/*
 * Shows a two-column grid of products matching a keyword typed into edit_keyword, fetched page by
 * page from HttpApi.SEARCHPRODUCT. Every trigger (screen start, the Enter key, clearing the text,
 * pull-to-refresh and load-more) sets the shared keyWord and pageNo fields and then calls search,
 * which only posts the request. The reply comes back through onSuccess, matched on whereRequest.
 * It replaces the list when pageNo is 1 and otherwise appends, then refreshes the adapter that
 * wraps searchList.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.SearchListAdapter
import com.dalvanix.app.bean.SearchList
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.KeyBoardUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.MyGridLayoutManager
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), View.OnClickListener {
    private var adapter: SearchListAdapter? = null
    // Handed to the adapter by reference; onSuccess changes it in place so that
    // notifyDataSetChanged shows the new rows.
    private var searchList = ArrayList<SearchList>()
    // onSuccess reads this when the reply arrives to choose between replacing and appending, so it
    // must be set before search is called.
    var pageNo = 1//当前页
    private var pageSize = 10//每页条数
    // Last submitted search text; refresh and load-more reuse it instead of rereading the edit
    // box.
    var keyWord = ""

    override fun getLayoutId(): Int
        = R.layout.activity_search

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
    }

    override fun initData() {
        // The first load is page 1 with the empty keyword, which is sent as the name parameter.
        search(pageNo, keyWord)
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
        // Runs for any key, but only Enter starts a new page-1 search with the current text;
        // returning false leaves the event unconsumed.
        edit_keyword.setOnKeyListener { _, keyCode: Int, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyBoardUtils.closeKeybord(edit_keyword, this@SearchActivity)
                keyWord = edit_keyword.text.toString()
                pageNo = 1
                search(pageNo, keyWord)
            }
            return@setOnKeyListener false
        }
        edit_keyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Emptying the box resets to the page-1 list for an empty name.
                if (s.isEmpty()) {
                    keyWord = ""
                    pageNo = 1
                    search(pageNo, keyWord)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun initRecyclerView() {
        val layoutManager = MyGridLayoutManager(this, 2 )

        recyclerview.layoutManager = layoutManager
        recyclerview.isNestedScrollingEnabled = false
        adapter = SearchListAdapter(this, searchList)
        recyclerview.adapter = adapter
        // The value 25 is passed straight to XRecyclerView as its progress style.
        recyclerview.setRefreshProgressStyle(25)
        recyclerview.setLoadingMoreProgressStyle(25)
        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                pageNo = 1
                search(pageNo, keyWord)
                // Called right after the request is sent, so the refresh spinner stops before the
                // reply arrives.
                recyclerview.refreshComplete()
            }

            override fun onLoadMore() {
                // The page number only advances after a 1000 ms delay; from page 1, the request
                // for page 2 goes out one second after the list reaches its end.
                Handler().postDelayed({
                    pageNo++
                    search(pageNo, keyWord)
                    recyclerview.loadMoreComplete()
                }, 1000)
            }
        })
    }

    /**
     * 搜索
     */
    fun search(pageNo: Int, keyWord: String) {
        val map = HashMap<String, Any>()
        map["pageNo"] = pageNo
        map["name"] = keyWord
        map["pageSize"] = pageSize
        // Sends pageNo, name and pageSize (10); the SEARCHPRODUCT tag is what routes the reply to
        // the matching branch in onSuccess.
        HttpApi.requestHttpPost(HttpApi.SEARCHPRODUCT, HttpApi.BASE_URL + HttpApi.SEARCHPRODUCT, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            val json = JSON.parseObject(result)
            when (whereRequest) {
                HttpApi.SEARCHPRODUCT -> {
                    // Codes other than "0" and "-1" fall through and leave the list unchanged.
                    when (json.get("code").toString()) {
                        "0" -> {
                            val searchLists: List<SearchList> = JSON.parseArray(json.getJSONArray("list").toJSONString(),
                                    SearchList::class.java)
                            // This checks the field, not the argument passed to search. With 10
                            // rows shown, a page-2 reply adds 10 more for 20 in total, while a
                            // page-1 reply leaves only its own rows.
                            if (pageNo == 1) searchList.clear()
                            searchList.addAll(searchLists)
                            adapter!!.notifyDataSetChanged()
                        }
                        "-1" -> {
                            ToastUtils.showToast(this, "失败")
                        }
                    }
                }
            }
        }
    }
}
