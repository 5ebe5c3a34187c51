/*
 * Home screen fragment that shows a pull-to-refresh recommend list under a header holding a
 * banner, four shortcut texts, two images and two horizontal product strips, and sends taps to
 * other activities. initView wires the click listeners, shows the loading dialog and builds the
 * list through initRecyclerview. initData sends three POST requests whose replies come back to
 * onSuccess or onError, matched by request tag. Those handlers refill the shared lists behind the
 * adapters, and banner data goes through initialize into ImageCycleView. The scan icon passes
 * through an EasyPermissions camera check to CaptureActivity, and onActivityResult opens the
 * scanned text in WebActivity.
 */
package com.dalvanix.app.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.acker.simplezxing.activity.CaptureActivity
import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.activity.ActivityProductActivity
import com.dalvanix.app.activity.AllCouponActivity
import com.dalvanix.app.activity.ClassifyAllProductActivity
import com.dalvanix.app.activity.InviteActivity
import com.dalvanix.app.activity.LocationActivity
import com.dalvanix.app.activity.LoginActivity
import com.dalvanix.app.activity.MyCouponActivity
import com.dalvanix.app.activity.MyScoreActivity
import com.dalvanix.app.activity.SearchActivity
import com.dalvanix.app.activity.SignActivity
import com.dalvanix.app.activity.WebActivity
import com.dalvanix.app.adapter.HotProductListAdapter
import com.dalvanix.app.adapter.RecommendListAdapter
import com.dalvanix.app.bean.ADInfo
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.RecommendList
import com.dalvanix.app.bean.RollImg
import com.dalvanix.app.bean.SearchList
import com.dalvanix.app.globle.App
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FitStateUI
import com.dalvanix.app.utils.GlideUtils
import com.dalvanix.app.widget.ImageCycleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.util.ArrayList
import java.util.HashMap

class FirstFragment : BaseFragment() {
    /**
     * Set in initRecyclerview over recommendList. onSuccess dereferences it with !!, so a
     * recommend reply that arrives before initRecyclerview has run would throw.
     */
    private var adapter: RecommendListAdapter? = null
    /**
     * Backed by jpqList, while hotProductAdapter2 is backed by ppqList; both are created in
     * setReccyclerview.
     */
    private var hotProductAdapter1: HotProductListAdapter? = null
    private var hotProductAdapter2: HotProductListAdapter? = null

    private var imageCycleView: ImageCycleView? = null
    /**
     * Last banner entries from the ROLLIMGS reply. onImageClick indexes this list with the banner
     * position, which lines up because initialize builds infos from it in the same order.
     */
    private var rollImg = ArrayList<RollImg>()
    private val infos = ArrayList<ADInfo>()

    /**
     * Spread with * into both EasyPermissions calls in requirPermission.
     */
    internal var perms = arrayOf(android.Manifest.permission.CAMERA)

    /**
     * Refilled in place by onSuccess, so RecommendListAdapter keeps the same list instance and
     * only needs notifyDataSetChanged.
     */
    private val recommendList = ArrayList<RecommendList.ResultBean>()

    private val jpqList = ArrayList<SearchList>()
    private val ppqList = ArrayList<SearchList>()


    /**
     * Page of the next recommend request. onSuccess reads this field, not the request's argument,
     * to decide between replacing and appending; onRefresh resets it to 1 and onLoadMore
     * increments it.
     */
    var pageNo = 1
    /**
     * Sent as an Int, while recommendList sends pageNo as a String.
     */
    private var pageSize = 10

    override fun getLayoutId(): Int {
        return R.layout.fragment_first
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The spacer gets the status bar's height because the flags set below let content draw
        // under the status bar.
        val status_bar_fix = this.view!!.findViewById<View>(R.id.status_bar_fix)
        status_bar_fix.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FitStateUI.getStateBarHeight(
            activity
        ))
        activity!!.window
            .decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Registration lets Event receive MessageEvent posts.
        EventBus.getDefault().register(this)
        this.view!!.findViewById<TextView>(R.id.tv_left).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.image_scan).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.image_coupon).setOnClickListener(this)
        this.view!!.findViewById<LinearLayout>(R.id.search).setOnClickListener(this)
        // The dialog is shown before initData fires the requests and stays up until the recommend
        // list request answers or fails.
        LoadingDialogHelper.getInstance().show(activity)
        initRecyclerview()
    }


    /**
     * Dispatches the four view clicks registered in initView; only the coupon icon checks login,
     * sending logged-out users to LoginActivity.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_left -> {
                startActivity(LocationActivity::class.java)
            }
            R.id.image_scan -> {
                // Scanning always goes through the camera permission check first.
                requirPermission()
            }
            R.id.image_coupon -> {
                if (App.isLogin()) {
                    startActivity(AllCouponActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }

            }
            R.id.search -> {
                startActivity(SearchActivity::class.java)
            }
        }
    }

    /**
     * Builds the XRecyclerView: inflates the header, wires its shortcuts and product strips, then
     * sets the layout manager, adapter, refresh and load-more listener, and item clicks.
     */
    private fun initRecyclerview() {
        val headerView = LayoutInflater.from(activity).inflate(R.layout.layout_recyclerview_header2, null)
        view!!.findViewById<XRecyclerView>(R.id.recyclerview).addHeaderView(headerView)
        imageCycleView = headerView.findViewById(R.id.ad_view)
        val text01 = headerView.findViewById<TextView>(R.id.text_001)
        val text02 = headerView.findViewById<TextView>(R.id.text_002)
        val text03 = headerView.findViewById<TextView>(R.id.text_003)
        val text04 = headerView.findViewById<TextView>(R.id.text_004)

        val image01 = headerView.findViewById<ImageView>(R.id.image01)
        val image02 = headerView.findViewById<ImageView>(R.id.image02)

        val recyclerView01 = headerView.findViewById<RecyclerView>(R.id.recyclerView01)
        val recyclerView02 = headerView.findViewById<RecyclerView>(R.id.recyclerView02)

        // The product strips are set up before the outer list gets its adapter.
        setReccyclerview(recyclerView01, recyclerView02)

        // The two images open ClassifyAllProductActivity with type "1" or "2", both with flag 1.
        image01.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("type", "1")
            bundle.putInt("flag", 1)
            startActivity(ClassifyAllProductActivity::class.java, bundle)
        }
        image02.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("type", "2")
            bundle.putInt("flag", 1)
            startActivity(ClassifyAllProductActivity::class.java, bundle)
        }
        // Each of the four shortcut texts opens its own activity when logged in and LoginActivity
        // otherwise.
        text01.setOnClickListener {
            if (App.isLogin()) {
                startActivity(SignActivity::class.java)
            } else {
                startActivity(LoginActivity::class.java)

            }
        }
        text02.setOnClickListener {
            if (App.isLogin()) {
                startActivity(InviteActivity::class.java)
            } else {
                startActivity(LoginActivity::class.java)

            }
        }
        text03.setOnClickListener {
            if (App.isLogin()) {
                startActivity(MyCouponActivity::class.java)
            } else {
                startActivity(LoginActivity::class.java)

            }
        }
        text04.setOnClickListener {
            if (App.isLogin()) {
                startActivity(MyScoreActivity::class.java)
            } else {
                startActivity(LoginActivity::class.java)
            }
        }

        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<XRecyclerView>(R.id.recyclerview).layoutManager = manager
        // Nested scrolling is turned off on the outer list.
        view!!.findViewById<XRecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false


        adapter = RecommendListAdapter(context!!, recommendList)
        view!!.findViewById<XRecyclerView>(R.id.recyclerview).adapter = adapter

        view!!.findViewById<XRecyclerView>(R.id.recyclerview).setRefreshProgressStyle(25)
        view!!.findViewById<XRecyclerView>(R.id.recyclerview).setLoadingMoreProgressStyle(25)
        view!!.findViewById<XRecyclerView>(R.id.recyclerview).setLoadingListener(object : XRecyclerView.LoadingListener {
            // Resets to page 1 and sends all three requests again. refreshComplete is called right
            // after sending them, so the indicator stops before the replies reach onSuccess.
            override fun onRefresh() {
                //刷新
                pageNo = 1
                recommendList(pageNo)
                topList()
                rollImgs()
                view!!.findViewById<XRecyclerView>(R.id.recyclerview).refreshComplete()
            }

            override fun onLoadMore() {
                //加载更多
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        pageNo++
                        view!!.findViewById<XRecyclerView>(R.id.recyclerview).loadMoreComplete()
                    }
                }, 400)
            }
        })
        adapter!!.setOnItemClickListener(object : RecommendListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                val bundle = Bundle()
                // The click position is shifted by two before indexing recommendList, so pos 2
                // maps to recommendList[0] and pos 5 to recommendList[3].
                val resultBean = recommendList[pos-2]
                bundle.putString("type", resultBean.valueType)
                bundle.putInt("flag", 1)
                startActivity(ClassifyAllProductActivity::class.java, bundle)
            }
        })

    }

    // 填充图片数据
    private fun initialize(list: List<RollImg>) {
        // infos is rebuilt from scratch, one ADInfo per entry carrying only its picInx path, in
        // the same order as list.
        infos.clear()
        for (i in 0 until list.size) {
            val adinfo = ADInfo()
            adinfo.imgpath = list[i].picInx
            infos.add(adinfo)
        }



        imageCycleView!!.setImageResources(infos, object : ImageCycleView.ImageCycleViewListener{
            override fun displayImageSD(i: Int, imageView: ImageView) {

            }

            override fun displayImage(imageURL: String, imageView: ImageView) {
                // The stored path is appended to HttpApi.IMAGE_URL, so a picInx of "a.jpg" loads
                // HttpApi.IMAGE_URL + "a.jpg", with place_holder_long shown meanwhile.
                GlideUtils.loadCommonPic(activity, HttpApi.IMAGE_URL + imageURL, R.mipmap.place_holder_long, imageView)
            }

            override fun onImageClick(info: ADInfo, position: Int, imageView: View) {
                // Sort "4" opens linkAddress in WebActivity, sort "2" opens
                // ActivityProductActivity with the entry id, and any other sort value does
                // nothing.
                when(rollImg[position].sort) {
                    "4" -> {
                        val bundle = Bundle()
                        bundle.putString("url", rollImg[position].linkAddress)
                        bundle.putInt("flag", 1)
                        startActivity(WebActivity::class.java, bundle)
                    }
                    "2" -> {

                        val bundle = Bundle()
                        bundle.putString("id", rollImg[position].id)
                        startActivity(ActivityProductActivity::class.java, bundle)

                    }
                }

            }
        }, true)
    }

    private fun setReccyclerview(
        recyclerView01: RecyclerView?,
        recyclerView02: RecyclerView?
    ) {
        // Both adapters hold the field lists themselves, which onSuccess clears and refills in
        // place.
        hotProductAdapter1 = HotProductListAdapter(activity!!, jpqList)

        hotProductAdapter2 = HotProductListAdapter(activity!!, ppqList)

        val manager = LinearLayoutManager(activity)
        val manager2 = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        manager2.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView01!!.layoutManager = manager

        // Focus, click, pressed and enabled are switched off on both strips.
        recyclerView01.isFocusable = false;
        recyclerView01.isClickable = false;
        recyclerView01.setPressed( false);
        recyclerView01.setEnabled(false)


        recyclerView02!!.layoutManager = manager2
        recyclerView02.isFocusable = false;
        recyclerView02.isClickable = false;
        recyclerView02.setPressed( false);
        recyclerView02.setEnabled(false)

        recyclerView01.adapter = hotProductAdapter1
        recyclerView02.adapter = hotProductAdapter2


    }

    /**
     * Sends the three requests whose replies fill the header strips, the recommend list and the
     * banner.
     */
    override fun initData() {
        topList()
        recommendList(pageNo)
        rollImgs()
    }

    fun topList()  {
        // No body is sent; the reply carries both jpqList and ppqList.
        HttpApi.requestHttpPost(HttpApi.FINDJPQANDPPQ, HttpApi.BASE_URL + HttpApi.FINDJPQANDPPQ, null, this)
    }
    fun recommendList(pageNo: Int)  {

        val hashMap = HashMap<String, Any>()
        // Both the page number and pageSize are sent, so each request asks for one page of
        // pageSize items.
        hashMap["pageNo"] = pageNo.toString()
        hashMap["pageSize"] = pageSize
        HttpApi.requestHttpPost(HttpApi.RECOMMENDLIST, HttpApi.BASE_URL + HttpApi.RECOMMENDLIST, hashMap, this)
    }

    fun rollImgs()  {
        HttpApi.requestHttpPost(HttpApi.ROLLIMGS, HttpApi.BASE_URL + HttpApi.ROLLIMGS, null, this)
    }

    /**
     * Routes each reply by its request tag. For each request, code 0 fills data, code -1 shows msg
     * as a toast, and other codes are ignored.
     */
    override fun onSuccess(result: String, whereRequest: String) {
        // Any recommend list reply, whatever its code or body, ends the loading shown in initView.
        if (whereRequest == HttpApi.RECOMMENDLIST) LoadingDialogHelper.getInstance().dismiss()
        // An empty response body is ignored for every request, with no toast.
        if (result.isNotEmpty()) {
            when (whereRequest) {
                HttpApi.RECOMMENDLIST -> {
                    val bean = JSON.parseObject(result, RecommendList::class.java)
                    when (bean.code) {
                        -1 -> {
                            ToastUtils.showToast(context!!, bean.msg)
                        }
                        0 -> {
                            val result = bean.result
                            // With pageNo 1 the list is replaced; with pageNo 2 the new items are
                            // appended after page 1.
                            if (pageNo == 1) {
                                recommendList.clear()

                            }
                            recommendList.addAll(result)
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
                HttpApi.FINDJPQANDPPQ -> {
                    val bean = JSON.parseObject(result)
                    when(bean.get("code").toString()) {
                        "0" -> {
                            // The field lists are cleared before parsing. The locals declared next
                            // shadow them, so the fields are then reached through this.
                            jpqList.clear()
                            ppqList.clear()
                            val jpqList = bean.getJSONArray("jpqList")
                            val ppqList = bean.getJSONArray("ppqList")
                            val tempjpqList = JSON.parseArray(
                                jpqList.toJSONString(),
                                SearchList::class.java
                            )
                            val tempppqList = JSON.parseArray(
                                ppqList.toJSONString(),
                                SearchList::class.java
                            )
                            this.jpqList.addAll(tempjpqList)
                            this.ppqList.addAll(tempppqList)
                            hotProductAdapter1!!.notifyDataSetChanged()
                            hotProductAdapter2!!.notifyDataSetChanged()
                        }
                        "-1" -> {
                            ToastUtils.showToast(context!!, bean["msg"].toString())
                        }
                    }
                }
                HttpApi.ROLLIMGS -> {
                    val bean = JSON.parseObject(result)
                    when(bean.get("code").toString()) {
                        "0" -> {
                            // rollImg is emptied before parsing, but initialize runs only when at
                            // least one entry came back; with none, the banner is left as it was.
                            rollImg.clear()
                            val result = JSON.parseArray(
                                bean.getJSONArray("result").toJSONString(),
                                RollImg::class.java
                            )
                            rollImg.addAll(result)
                            if (rollImg.size > 0) {
                                initialize(rollImg)

                            }
                        }
                        "-1" -> {
                            ToastUtils.showToast(context!!, bean["msg"].toString())

                        }
                    }
                }
            }

        }
    }

    override fun onError(errorMsg: String, whereRequest: String) {
        // Failures come back with the url, not the tag.
        if (whereRequest == HttpApi.BASE_URL + HttpApi.RECOMMENDLIST) LoadingDialogHelper.getInstance().dismiss()
    }

    /**
     * With EasyPermissions, once request code 1 is granted, this method runs again and now reaches
     * CaptureActivity.
     */
    @AfterPermissionGranted(1)
    private fun requirPermission() {
        if (EasyPermissions.hasPermissions(context, *perms)) {
            val intent = Intent(context, CaptureActivity::class.java)
            // The same request code is matched in onActivityResult.
            startActivityForResult(intent, 0xf0f0)
        } else {
            EasyPermissions.requestPermissions(this, "需要拍照权限", 1, *perms)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what lets the @AfterPermissionGranted(1) method be
        // called again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // On RESULT_OK the scanned text is opened as a URL in WebActivity. On RESULT_CANCELED
            // any SCAN_RESULT still present is shown as a toast.
            0xf0f0 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    var bundle = Bundle()
                    // data is dereferenced with !! on RESULT_OK, so the scanner must return an
                    // intent when it succeeds.
                    bundle.putString("url", data!!.getStringExtra("SCAN_RESULT"))
                    bundle.putInt("flag", 1)
                    startActivity(WebActivity::class.java, bundle)
                }
                Activity.RESULT_CANCELED -> if (data != null) {
                    ToastUtils.showToast(context!!, data.getStringExtra("SCAN_RESULT"))
                }
            }
        }
    }


    /**
     * Runs on the main thread for each MessageEvent posted to the default EventBus; it reads the
     * message and does nothing else with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event (messageEvent: MessageEvent) {
        messageEvent.message
    }
}
