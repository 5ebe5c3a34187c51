/*
 * Shows an invite screen that lists the user's coupons and lets them share an invite web page to
 * WeChat, WeChat Moments or QQ through the Umeng share SDK. initViews wires the click listeners,
 * binds MyCouponAdapter to a shared list and builds the UMWeb share target from the invite URL
 * plus the stored pid. initData posts the coupon request, and onSuccess fills the shared list the
 * adapter reads. Share outcomes come back through umShareListener, and onActivityResult passes
 * activity results on to UMShareAPI.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.R
import com.dalvanix.app.adapter.MyCouponAdapter
import com.dalvanix.app.bean.CouponList
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.DeviceConfig

class InviteActivity: BaseActivity() ,View.OnClickListener{
    override fun getLayoutId() = R.layout.activity_invite
    /**
     * The adapter holds this same list, so onSuccess changes it in place and then notifies the
     * adapter; replacing the list would leave the adapter showing the old one.
     */
    private val couponList = ArrayList<CouponList>()
    private var adapter: MyCouponAdapter?=null
    /**
     * onSuccess checks this field, not the argument that was sent, to decide whether to clear the
     * list; it is never changed from 1 here, so each response replaces the list.
     */
    private var pageNo = 1
    private var pageSize = 10
    /**
     * Built in initViews and reused by all three share buttons.
     */
    private var web : UMWeb?=null
    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this,resources.getColor(R.color.white))
        initViews()
    }

    override fun initData() {
        couponList(pageNo)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.share_01 ->if (UMShareAPI.get(this).isInstall(this,SHARE_MEDIA.WEIXIN)){
                ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                    .withMedia(web).share()
            }else{
                ToastUtils.showToast(this,"没有安装微信")
            }
            // Moments is shared through the WeChat client, so the install check uses WEIXIN, not
            // WEIXIN_CIRCLE.
            R.id.share_02 ->if (UMShareAPI.get(this).isInstall(this,SHARE_MEDIA.WEIXIN)){
                ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                    .withMedia(web).share()
            }else{
                ToastUtils.showToast(this,"没有安装微信")
            }
            R.id.share_03 ->if (UMShareAPI.get(this).isInstall(this,SHARE_MEDIA.QQ)){
                ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                    .withMedia(web).share()
            }else{
                ToastUtils.showToast(this,"没有安装QQ")
            }
        }
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_left)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left)!!.setImageResource(R.mipmap.left_arrow_g)
        findViewById<ImageView>(R.id.iv_left)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_01)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_02)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_03)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_center)!!.text = "邀请好友"
        adapter = MyCouponAdapter(this, couponList)
        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter
        // The pid is appended as the regUserId query parameter without encoding; the coupon
        // request sends the same id.
        val url = HttpApi.INVITE_PAGE+"?regUserId="+App.pref.pid
        web = UMWeb(url)
        web!!.setTitle("邀请好友，奖励优惠券，邀请越多奖励越多")//标题

        web!!.setDescription("贩履小二App开启好友邀请奖励机制, 每邀请一个好友获得5元优惠券奖励")//描述
    }

    private fun couponList(pageNo:Int){
        val map =HashMap<String,Any?>()
        // pageNo goes out as a string while pageSize stays an Int; the map takes Any?.
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize
        map["regUserId"] = App.pref.pid
        // The first argument is the tag that onSuccess compares with whereRequest to route this
        // response.
        HttpApi.requestHttpPost(HttpApi.MYCOUPONLIST,HttpApi.BASE_URL+HttpApi.MYCOUPONLIST,map,this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty body is ignored, and responses with other tags are skipped.
        if (result.isNotEmpty()){
            val jsonObject: JSONObject = JSON.parseObject(result)
            if (whereRequest == HttpApi.MYCOUPONLIST){
                // Only "0" and "-1" are handled; any other code leaves the list unchanged and
                // shows nothing.
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        //成功返回
                        val bean: List<CouponList> =
                            JSON.parseArray(jsonObject.getJSONArray("result").toJSONString(), CouponList::class.java)
                        // For example, a first-page reply with 10 coupons clears the list and then
                        // adds those 10; with a different pageNo the new items would be appended
                        // instead.
                        if (pageNo == 1)couponList.clear()
                        couponList.addAll(bean)
                        adapter!!.notifyDataSetChanged()
                    }
                    "-1" -> ToastUtils.showToast(this, jsonObject.get("msg").toString())
                }
            }
        }
    }

    private val umShareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {
            ToastUtils.showToast(this@InviteActivity,"分享成功")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            ToastUtils.showToast(this@InviteActivity,"取消分享")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            when(platform){
                // The install state is checked again so the toast can say whether the client is
                // missing or the share itself failed. For SINA a plain failure toast is shown, and
                // other platforms show nothing.
                SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE ->if (UMShareAPI.get(DeviceConfig.context).isInstall(this@InviteActivity,SHARE_MEDIA.WEIXIN)){
                    ToastUtils.showToast(this@InviteActivity,"分享失败")
                }else{
                    ToastUtils.showToast(this@InviteActivity,"没有安装微信")
                }
                SHARE_MEDIA.QQ ->if (UMShareAPI.get(DeviceConfig.context).isInstall(this@InviteActivity,SHARE_MEDIA.QQ)){
                    ToastUtils.showToast(this@InviteActivity,"分享失败")
                }else{
                    ToastUtils.showToast(this@InviteActivity,"没有安装QQ")
                }
                SHARE_MEDIA.SINA ->{
                    ToastUtils.showToast(this@InviteActivity,"分享失败")
                }
            }
        }

        // Nothing is shown when a share starts.
        override fun onStart(share_media: SHARE_MEDIA) {

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Umeng SDK gets the result only through this forwarding, after the base class has
        // handled it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)   //授权回调
    }

}
