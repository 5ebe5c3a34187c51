/*
 * Shows a two-level category screen: a ListView of first-level categories and an XRecyclerView
 * with a header image that lists the selected category's second-level entries. initListView wires
 * both lists and the row-click handler, typeList posts the TYPELIST request, and onSuccess fills
 * the shared firstStage list, then shows entry 0 in the recycler and header. Tapping a first-level
 * row swaps the recycler's adapter and header picture for that row's. onSuccess relies on
 * initListView having already created firstAdapter and imageAD.
 */
package com.dalvanix.app.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.FirstStageAdapter
import com.dalvanix.app.adapter.SecondStageAdapter
import com.dalvanix.app.bean.ClassifyList
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FitStateUI
import com.dalvanix.app.utils.GlideUtils

/**
 * 分类页
 */

class SecondFragment : BaseFragment() {

    /**
     * FirstStageAdapter gets this same list instance, so addAll followed by notifyDataSetChanged
     * refreshes the ListView without a new adapter; nothing here ever clears it.
     */
    private var firstStage: ArrayList<ClassifyList.ListBean> = arrayListOf()

    private var firstAdapter: FirstStageAdapter? = null
    /**
     * Rebuilt on every selection rather than updated in place, each instance wrapping one
     * first-level entry's classificationList.
     */
    private var secondAdapter: SecondStageAdapter? = null
    /**
     * Kept from the inflated header so each selection can swap the picture without another lookup.
     */
    private var imageAD: ImageView? = null

    override fun onClick(view: View) {

    }

    override fun getLayoutId(): Int = R.layout.fragment_second

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Reads this.view rather than the view parameter, so the fragment's view must already be
        // attached when initView runs.
        this.view!!.findViewById<View>(R.id.status_bar_fix).layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                FitStateUI.getStateBarHeight(activity)
            )
        this.view!!.findViewById<TextView>(R.id.title).text =
            activity!!.resources.getString(R.string.classify)

        // The dialog is dismissed when the TYPELIST request answers or fails.
        LoadingDialogHelper.getInstance().show(activity)
        initListView()
    }

    override fun initData() {
        typeList()
    }

    private fun initListView() {
        firstAdapter = FirstStageAdapter(activity!!, firstStage)
        view!!.findViewById<ListView>(R.id.listView).adapter = firstAdapter

        // Inflated with a null parent, so it only gets layout params once XRecyclerView adds it as
        // a header.
        val layoutHeadImg = LayoutInflater.from(activity)
            .inflate(R.layout.layout_recyclerview_header, null)
        imageAD = layoutHeadImg.findViewById(R.id.imageAD)
        view!!.findViewById<XRecyclerView>(R.id.recyclerView).addHeaderView(layoutHeadImg)

        layoutHeadImg.findViewById<ImageView>(R.id.imageAD).setOnClickListener {
        }

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<XRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<XRecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        view!!.findViewById<XRecyclerView>(R.id.recyclerView).setRefreshProgressStyle(25)
        view!!.findViewById<XRecyclerView>(R.id.recyclerView).setLoadingMoreProgressStyle(25)

        // Neither callback loads data: refresh ends at once and load-more ends after 1000 ms, so
        // the indicators only appear and disappear.
        view!!.findViewById<XRecyclerView>(R.id.recyclerView).setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                view!!.findViewById<XRecyclerView>(R.id.recyclerView).refreshComplete()
            }

            override fun onLoadMore() {
                Handler().postDelayed({ view!!.findViewById<XRecyclerView>(R.id.recyclerView).loadMoreComplete() }, 1000)
            }
        })

        firstAdapter!!.setOnItemClickListener(object : FirstStageAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                // pos indexes firstStage directly, which holds because the adapter displays that
                // same list in the same order.
                firstAdapter!!.setSelection(pos)
                secondAdapter = SecondStageAdapter(activity!!, firstStage[pos].classificationList)
                // The listener's view parameter shadows the fragment's view, hence the qualified
                // this.
                this@SecondFragment.view!!.findViewById<XRecyclerView>(R.id.recyclerView).adapter = secondAdapter
                GlideUtils.loadCommonPic(activity, HttpApi.IMAGE_URL + firstStage[pos].pic, R.mipmap.place_holder_long, imageAD)
            }
        })
    }

    /**
     *    ///! 请求 type list
     */
    private fun typeList() {
        // Sends no body; the reply comes back to onSuccess or onError with TYPELIST as
        // whereRequest.
        HttpApi.requestHttpPost(HttpApi.TYPELIST, HttpApi.BASE_URL + HttpApi.TYPELIST, null, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        LoadingDialogHelper.getInstance().dismiss()
        // Empty bodies and other request tags are dropped here, after the dialog has already been
        // dismissed.
        if (result.isNotEmpty() && whereRequest == HttpApi.TYPELIST) {
            val list = JSON.parseObject(result, ClassifyList::class.java)

            // Only "0" and "-1" are handled; any other code leaves both lists unchanged and shows
            // no message.
            when (list.code) {
                "0" -> {
                    firstStage.addAll(list.list)
                    firstAdapter!!.notifyDataSetChanged()
                    // Row 0 is marked selected even when the server returned no categories.
                    firstAdapter!!.setSelection(0)
                    // the server may return no categories
                    if (firstStage.isNotEmpty()) {
                        secondAdapter = SecondStageAdapter(activity!!, firstStage[0].classificationList)
                        view!!.findViewById<XRecyclerView>(R.id.recyclerView).adapter = secondAdapter
                        GlideUtils.loadCommonPic(activity, HttpApi.IMAGE_URL + firstStage[0].pic, R.mipmap.place_holder_long, imageAD)
                    }
                }
                "-1" -> {
                    ToastUtils.showToast(context!!, list.msg)
                }
            }
        }
    }

    /**
     * Errors only close the dialog: the lists stay empty and no retry is made.
     */
    override fun onError(errorMsg: String, whereRequest: String) {
        LoadingDialogHelper.getInstance().dismiss()
    }
}
