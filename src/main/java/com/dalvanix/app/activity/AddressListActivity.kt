/*
 * Shows the user's shipping addresses fetched from the server and lets them pick one, edit it,
 * delete it or toggle its default mark. The list, default and delete requests all go through
 * HttpApi with this activity as the callback, and onSuccess routes each reply by its request key.
 * Each successful change fetches the list again. The state field carries the toggle direction from
 * the click handler to the reply handler, and tv_default holds the tapped label between them.
 * EventBus registration in initView is paired with unregistration in onDestroy, and a
 * REFRESH_ADDRESS event also fetches the list again.
 */
package com.dalvanix.app.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.AddressListAdapter
import com.dalvanix.app.bean.AddressList
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils

import kotlinx.android.synthetic.main.activity_address_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 收货地址
 */
class AddressListActivity : BaseActivity(), View.OnClickListener, HttpCallback {
    /**
     * Read from the "flag" extra in initData and defaults to 1. Only when it is 1 does tapping a
     * row return that address to the caller; any other value makes row taps do nothing.
     */
    private var flag = 1

    /**
     * Backing list handed to the adapter once; replies clear and refill this same instance so the
     * adapter keeps seeing it.
     */
    private val addressList = ArrayList<AddressList>()
    private var adapter: AddressListAdapter? = null
    /**
     * Set by onDefaultClick and read when the UPDATEDEFAULT reply succeeds; it stays null until
     * the first default tap.
     */
    private var tv_default: TextView? = null
    /**
     * Sent as "state" by setDefault and read again by the reply handler to pick the label text: 1
     * when the tapped address had state 0, otherwise 0.
     */
    private var state = 0 //默认状态

    override fun getLayoutId(): Int {
        return R.layout.activity_address_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this@AddressListActivity, resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        EventBus.getDefault().register(this)
        initViews()
    }

    override fun initData() {
        flag = intent.getIntExtra("flag", 1)
        getAddressList()
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
            R.id.text_add -> {
                val intent = Intent(this, AddAddressActivity::class.java)
                intent.putExtra("flag", 1)
                startActivity(intent)
            }
        }
    }

    private fun initViews() {
        iv_left.setOnClickListener(this)
        text_add.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        tv_center.text = "地址管理"
        adapter = AddressListAdapter(this, addressList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.setRefreshProgressStyle(25)
        recyclerView.setLoadingMoreProgressStyle(25)
        // Pull-to-refresh and load-more only stop their indicators and reload nothing; load-more
        // stops after a 500 ms delay.
        recyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                recyclerView.refreshComplete()
            }

            override fun onLoadMore() {
                Handler().postDelayed({
                    recyclerView.loadMoreComplete()
                }, 500)
            }
        })

        adapter!!.setOnItemClickListener(object : AddressListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                if (flag == 1) {
                    val intent = Intent()
                    // Province, city and street are joined with no separator, e.g. "A" + "B" + "C"
                    // gives "ABC".
                    intent.putExtra("address", addressList.get(pos).province + addressList.get(pos).city + addressList.get(pos).street)
                    intent.putExtra("name", addressList.get(pos).consignee)
                    intent.putExtra("phone", addressList.get(pos).phone)
                    intent.putExtra("postage", addressList.get(pos).zipCode)
                    intent.putExtra("provinceId", addressList.get(pos).provinceId)
                    intent.putExtra("cityId", addressList.get(pos).cityId)
                    intent.putExtra("addressId", addressList.get(pos).id)
                    // Returns the chosen address to the caller with result code 5 and then closes,
                    // so the caller must read these extras under that code.
                    setResult(5, intent)
                    finish()
                }
            }

            override fun onEditClick(view: View, pos: Int) {
                val intent = Intent(this@AddressListActivity, AddAddressActivity::class.java)
                intent.putExtra("addressId", addressList.get(pos).id)
                intent.putExtra("name", addressList.get(pos).consignee)
                // Unlike the pick result, "address" here holds only province plus city, and street
                // is passed separately.
                intent.putExtra("address", addressList.get(pos).province+addressList.get(pos).city)
                intent.putExtra("phone", addressList.get(pos).phone)
                intent.putExtra("street", addressList.get(pos).street)
                intent.putExtra("provinceId", addressList.get(pos).provinceId)
                intent.putExtra("cityId", addressList.get(pos).cityId)
                intent.putExtra("postage", addressList.get(pos).zipCode)
                intent.putExtra("state", addressList.get(pos).state)
                // Flag 2 opens AddAddressActivity for editing, while the add button passes flag 1.
                intent.putExtra("flag", 2)
                startActivity(intent)
            }

            override fun onDeleteClick(view: View, pos: Int) {
                val dialog = AlertDialog.Builder(this@AddressListActivity)
                        .setMessage("确定删除该地址?")//设置显示的内容
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {//添加确定按钮
                            override fun onClick(dialog: DialogInterface, which: Int) {//确定按钮的响应事件
                                // The row position is captured when the dialog is built and is
                                // looked up in addressList only when the user confirms.
                                deleteAddress(addressList.get(pos).id!!)
                            }
                        })
                        .create()
                dialog.show()
                // getButton is called after show(), since the dialog's buttons exist only once it
                // is shown.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }

            override fun onDefaultClick(view: View, pos: Int) {
                tv_default = view as TextView
                // A state of 0 asks the server for state 1; any other value asks for 0. For
                // example, an address with state 0 in a two-item list sends state=1.
                if (addressList.get(pos).state == 0) {
                    // The one-address guard applies only on the state-0 path: the toast is shown
                    // and no request is sent.
                    if (addressList.size == 1) {
                        ToastUtils.showToast(this@AddressListActivity, "您只有一个地址")
                        return
                    }
                    state = 1
                    setDefault(addressList.get(pos).id!!)
                } else {
                    state = 0
                    setDefault(addressList.get(pos).id!!)
                }
            }
        })
    }

    /**
     * 设置默认地址
     */
    fun setDefault(addressId: String) {
        var map = HashMap<String, Any>()
        map.put("addressId", addressId)
        map.put("state", state)
        map.put("regUserId", App.pref.pid)
        HttpApi.requestHttpPost(HttpApi.UPDATEDEFAULT, HttpApi.BASE_URL + HttpApi.UPDATEDEFAULT, map, this)
    }

    /**
     * 删除地址
     */
    fun deleteAddress(addressId: String) {
        var map = HashMap<String, Any>()
        map.put("addressId", addressId)
        HttpApi.requestHttpPost(HttpApi.DELETEADDRESS, HttpApi.BASE_URL + HttpApi.DELETEADDRESS, map, this)
    }

    /**
     * 收货地址列表
     */
    private fun getAddressList() {
        var map = HashMap<String, Any>()
        map.put("regUserId", App.pref.pid)
        HttpApi.requestHttpPost(HttpApi.ADDRESSLIST, HttpApi.BASE_URL + HttpApi.ADDRESSLIST, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty reply is ignored for every request key.
        if (result.length > 0) {
            var jsonObject = JSON.parseObject(result)
            if (whereRequest == HttpApi.ADDRESSLIST) {
                // The code is compared as text; codes other than "0" and "-1" take no action.
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        addressList.clear()
                        // The "list" array is re-serialized and parsed into AddressList objects
                        // before it replaces the old contents.
                        val list = JSON.parseArray(jsonObject.getJSONArray("list").toJSONString(), AddressList::class.java)
                        addressList.addAll(list)
                        adapter!!.notifyDataSetChanged()
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            } else if (whereRequest == HttpApi.UPDATEDEFAULT) {
                jsonObject = JSON.parseObject(result)
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                        // The label text follows the state that was sent: 0 shows "默认地址" and 1
                        // shows "设为默认". The list is then fetched again and rebinds the rows.
                        if (state == 0) {
                            tv_default!!.setText("默认地址")
                        } else {
                            tv_default!!.setText("设为默认")
                        }
                        getAddressList()
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            } else if (whereRequest == HttpApi.DELETEADDRESS) {//删除地址
                jsonObject = JSON.parseObject(result)
                when (jsonObject.get("code").toString()) {
                    "0" -> {
                        ToastUtils.showToast(this, "删除成功")
                        // After a delete the whole list is fetched again rather than removing the
                        // row locally.
                        getAddressList()
                    }
                    "-1" -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered check keeps unregister from running when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread; only REFRESH_ADDRESS messages trigger a new fetch, and all
     * other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        if (messageEvent.message == HttpApi.REFRESH_ADDRESS) {
            getAddressList()
        }
    }
}
