/*
 * Shows the signed-in user's avatar and nickname, plus four order-count badges, and sends taps on
 * its rows to other screens. initView registers the fragment on EventBus and wires the listeners
 * and badges. initData then sends two POST requests keyed by App.pref.pid. onSuccess tells the two
 * replies apart by the request key, filling the profile header or the badge numbers.
 * Swipe-to-refresh and EventBus messages resend the same requests, and the isHavePw value read
 * from the profile reply is kept for the settings screen.
 */
package com.dalvanix.app.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.activity.AddressListActivity
import com.dalvanix.app.activity.CollectActivity
import com.dalvanix.app.activity.LoginActivity
import com.dalvanix.app.activity.OrderActivity
import com.dalvanix.app.activity.OrderActivity2
import com.dalvanix.app.activity.PersonalActivity
import com.dalvanix.app.activity.SettingActivity
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.GlideUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class FifthFragment : BaseFragment() {

    /**
     * Bound in initViews to rl_001..rl_004, these show the counts for statuses "1", "2", "3" and
     * "9", the same codes that ll_001..ll_004 pass to OrderActivity2.
     */
    private var mBdgeView1: Badge? = null
    private var mBdgeView2: Badge? = null
    private var mBdgeView3: Badge? = null
    private var mBdgeView4: Badge? = null
    /**
     * Stays empty until a successful user-info reply sets it, so tapping ll_05 before then
     * forwards "".
     */
    private var isHavePw = ""

    /**
     * 初始化view
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        // Registering here lets Event receive MessageEvent posts on the main thread.
        EventBus.getDefault().register(this)

        initViews()

    }

    /**
     * 初始化data
     */
    override fun initData() {

        getInfo()

        getOrderCount()

    }




    private fun initViews() {

        view!!.findViewById<LinearLayout>(R.id.ll_01).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_02).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_03).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_04).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_05).setOnClickListener(this)

        view!!.findViewById<TextView>(R.id.ll_001).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.ll_002).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.ll_003).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.ll_004).setOnClickListener(this)

        view!!.findViewById<LinearLayout>(R.id.ll_update_info).setOnClickListener(this)

        // All four badges use the same offsets, so each sits in the same spot on its target view.
        mBdgeView1 = QBadgeView(activity).bindTarget(view!!.findViewById(R.id.rl_001))
                .setGravityOffset(45f, 45f, false)
        mBdgeView2 = QBadgeView(activity).bindTarget(view!!.findViewById(R.id.rl_002))
                .setGravityOffset(45f, 45f, false)
        mBdgeView3 = QBadgeView(activity).bindTarget(view!!.findViewById(R.id.rl_003))
                .setGravityOffset(45f, 45f, false)
        mBdgeView4 = QBadgeView(activity).bindTarget(view!!.findViewById(R.id.rl_004))
                .setGravityOffset(45f, 45f, false)


        // The spinner is cleared as soon as both requests are sent; their results arrive later
        // through onSuccess.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRdfreshLayout).setOnRefreshListener {

            getInfo()
            getOrderCount()

            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRdfreshLayout).isRefreshing = false
        }

    }


    override fun onClick(v: View) {
        when (v.id) {

            // Signed-in users open their profile; everyone else is sent to login first.
            R.id.ll_update_info -> if (App.isLogin()) startActivity(PersonalActivity::class.java) else startActivity(LoginActivity::class.java)

            // These status strings match the keys onSuccess reads from the order-count result, so
            // each list matches its badge.
            R.id.ll_001 -> {
                val bundle = Bundle()
                bundle.putString("status", "1")
                startActivity(OrderActivity2::class.java,bundle)
            }
            R.id.ll_002 -> {
                val bundle = Bundle()
                bundle.putString("status", "2")
                startActivity(OrderActivity2::class.java,bundle)
            }
            R.id.ll_003 -> {
                val bundle = Bundle()
                bundle.putString("status", "3")
                startActivity(OrderActivity2::class.java,bundle)
            }
            R.id.ll_004 -> {
                val bundle = Bundle()
                bundle.putString("status", "9")
                startActivity(OrderActivity2::class.java,bundle)
            }

            R.id.ll_01 -> startActivity(OrderActivity::class.java)
            R.id.ll_02 -> startActivity(CollectActivity::class.java)
            // This screen gets an int extra "flag" = 2 through a plain Intent rather than a
            // Bundle.
            R.id.ll_03 -> {

                val intent= Intent(activity!!, AddressListActivity::class.java)
                intent.putExtra("flag",2)
                startActivity(intent)
            }
            // ll_04 opens the same CollectActivity as ll_02.
            R.id.ll_04 -> startActivity(CollectActivity::class.java)
            R.id.ll_05 -> {
                val bundle = Bundle()
                bundle.putString("isHavePw",isHavePw)
                startActivity(SettingActivity::class.java, bundle)
            }
        }
    }


    /**
     * The first argument is the key that onSuccess later compares whereRequest against to route
     * the reply.
     */
    private fun getInfo() {
        val hashMap = HashMap<String, String>()
        hashMap["id"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.GETUSERINFO, HttpApi.BASE_URL + HttpApi.GETUSERINFO, hashMap, this)
    }

    /**
     * Sends the same pid, here under "regUserId", and is keyed by ORDERCOUNT.
     */
    private fun getOrderCount() {
        val hashMap = HashMap<String, String>()
        hashMap["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.ORDERCOUNT, HttpApi.BASE_URL + HttpApi.ORDERCOUNT, hashMap, this)
    }


    /**
     * 成功回调
     */
    override fun onSuccess(result: String, whereRequest: String) {

        // An empty body is skipped, so the header and badges keep their old values.
        if (result.isNotEmpty()) {

            if (whereRequest == HttpApi.GETUSERINFO) {

                val jsonObject = JSON.parseObject(result)
                // The code is turned into a string, so a numeric 0 and "0" both match; a missing
                // code becomes "null" and matches neither branch.
                when ("${jsonObject["code"]}") {
                    "-1" -> ToastUtils.showToast(activity!!, "${jsonObject["msg"]}")
                    "0" -> {
                        val userObj = jsonObject.getJSONObject("result")
                        val photo = userObj.getString("photo") ?: ""
                        val nickname = userObj.getString("nickname")
                        val sex = userObj.getString("sex")
                        val birthday = userObj.getString("birthday")
                        isHavePw = userObj.getString("isHavePw")
                        // A photo already containing "http" is used as is; otherwise it is
                        // appended to IMAGE_URL, e.g. "u/1.jpg" becomes IMAGE_URL + "u/1.jpg".
                        GlideUtils.loadCirclePic(activity!!, if (photo.contains("http")) photo else HttpApi.IMAGE_URL + photo,view!!.findViewById(R.id.image_avatar))
                        view!!.findViewById<TextView>(R.id.text_name).text = nickname

                    }
                }
            } else if (whereRequest == HttpApi.ORDERCOUNT) {
                val jsonObject = JSON.parseObject(result)
                // A "-1" here is ignored, so the badges keep their previous numbers.
                when ("${jsonObject["code"]}") {
                    "-1" -> {
                    }
                    "0" -> {
                        val countObj = jsonObject.getJSONObject("result")
                        // getIntValue yields 0 for a missing key, so an absent status shows as
                        // zero.
                        val a1 = countObj.getIntValue("1")
                        val a2 = countObj.getIntValue("2")
                        val a3 = countObj.getIntValue("3")
                        val a9 = countObj.getIntValue("9")

                        // These fields are only assigned in initViews, which must run before an
                        // order-count reply arrives.
                        mBdgeView1!!.setBadgeNumber(a1)
                        mBdgeView2!!.setBadgeNumber(a2)
                        mBdgeView3!!.setBadgeNumber(a3)
                        mBdgeView4!!.setBadgeNumber(a9)
                    }
                }
            }
        }
    }

    /**
     * REFRESH_USER_INFO and PASSWORD_SUCCESS both reload the profile, which also refreshes
     * isHavePw; REFRESH_ORDER_COUNT reloads the badges; other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(value: MessageEvent) {
        if (value.message == HttpApi.REFRESH_USER_INFO || value.message == HttpApi.PASSWORD_SUCCESS) {
            getInfo()
        } else if (value.message == HttpApi.REFRESH_ORDER_COUNT) {
            getOrderCount()
        }
    }


    /**
     * This layout supplies every id that initViews and onSuccess look up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_fifth
    }
}
