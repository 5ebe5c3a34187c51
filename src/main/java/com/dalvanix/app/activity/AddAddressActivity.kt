/*
 * Lets the user create or edit a shipping address and send it to the server. initView reads the
 * launch intent. With flag 2 it prefills the form from extras and later saves through the edit
 * endpoint; any other flag saves a new address. Tapping the address row opens AddressActivity for
 * a result, and onActivityResult stores the province and city ids that both save paths require.
 * The save button validates the form and posts a map with this activity as callback, and onSuccess
 * closes the screen and posts a refresh event only when the server answers code 0.
 */
package com.dalvanix.app.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity(), HttpCallback {

    // Read once from the launch intent in initViews. Only the value 2 selects editing; every other
    // value, including the default 0, adds.
    private var flag = 0//0：添加 2：修改
    private var provinceId = "" //省Id
    private var cityId = "" //市Id
    private var province = "" //省
    private var city = "" //市
    // Sent as the "state" parameter, where 0 marks the default address and 1 does not. The
    // checkbox listener keeps it in step with the box.
    private var isDefault = 1 //是否是默认地址
    private var addressId = ""
    private var name = ""//收货人姓名
    private var street = "" //详细地址
    // Read from the intent only in edit mode; it seeds the checkbox and isDefault in initViews.
    private var state = 1//0是默认地址
    private var phone = ""
    private var postage = ""
    private var address = ""//省市地址

    override fun getLayoutId(): Int {
        return R.layout.activity_add_address
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    override fun initData() {

    }


    override fun onClick(v: View) {
        val intent = Intent()
        when (v.id) {
            R.id.iv_left -> finish()
            // Passes flag 1 to AddressActivity, and REQUEST_CODE lets onActivityResult recognise
            // its answer.
            R.id.ll_address -> {
                intent.setClass(this, AddressActivity::class.java)
                intent.putExtra("flag", 1)
                startActivityForResult(intent, REQUEST_CODE)
            }
            // The mode read in initViews decides whether an existing record is updated or a new
            // one is created.
            R.id.tv_right -> {
                if (flag == 2) {
                    editAddress()
                } else {
                    addAddress()
                }
            }
        }
    }


    private fun initViews() {
        iv_left.setOnClickListener(this)
        tv_right.setOnClickListener(this)
        ll_address.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        tv_center.text = "添加地址"
        tv_right.visibility = View.VISIBLE
        tv_right.text = "保存"
        // Without a flag extra this falls back to 0, so the screen opens in add mode.
        flag = intent.getIntExtra("flag", 0)
        if (flag == 2) {
            addressId = intent.getStringExtra("addressId")
            address = intent.getStringExtra("address")
            name = intent.getStringExtra("name")
            street = intent.getStringExtra("street")
            phone = intent.getStringExtra("phone")
            postage = intent.getStringExtra("postage")
            provinceId = intent.getStringExtra("provinceId")
            cityId = intent.getStringExtra("cityId")
            state = intent.getIntExtra("state", 1)

            text_address.text = address
            edit_name.setText(name)
            edit_phone.setText(phone)
            edit_detail.setText(street)
            edit_postage.setText(postage)
        }
        // In add mode state stays 1, so the box starts unchecked and isDefault keeps its initial
        // 1. When editing with state 0, the box is checked and isDefault is set to 0 here
        // directly, because the listener is attached only afterwards and would not fire for this
        // prefill.
        when (state) {
            0 -> {
                checkBox.isChecked = true
                isDefault = 0
            }
            1 -> checkBox.isChecked = false
        }
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            run {
                if (isChecked) {
                    isDefault = 0
                } else {
                    isDefault = 1
                }
            }
        }

    }

    // Checks run in order and stop at the first failure with a toast: name, phone present, phone
    // format, province and city chosen, then street. The postal code is not checked and may be
    // sent empty. Unlike addAddress, the map carries addressId, so the request targets that
    // record.
    private fun editAddress() {
        val strName = edit_name.text.toString()
        val strPhone = edit_phone.text.toString()
        val strDetail = edit_detail.text.toString()
        val strPostage = edit_postage.text.toString()
        if (TextUtils.isEmpty(strName)) {
            ToastUtils.showToast(this, "收货人不能为空")
        } else if (TextUtils.isEmpty(strPhone)) {
            ToastUtils.showToast(this, "联系电话不能为空")
        } else if (!FormatUtils.isChinaPhoneLegal(strPhone)) {
            ToastUtils.showToast(this, "手机号格式不正确")
        } else if (provinceId.isEmpty() || cityId.isEmpty()) {
            ToastUtils.showToast(this, "收货地址不能为空")

        } else if (TextUtils.isEmpty(strDetail)) {
            ToastUtils.showToast(this, "详细地址不能为空")
        } else {
            val map = HashMap<String, Any>()
            map["addressId"] = addressId
            map["phone"] = strPhone
            map["consignee"] = strName
            map["street"] = strDetail
            map["provinceId"] = provinceId
            map["state"] = isDefault
            map["cityId"] = cityId
            map["zipCode"] = strPostage
            map["regUserId"] = App.pref.pid
            // The endpoint name doubles as the request tag that onSuccess compares against.
            HttpApi.requestHttpPost(HttpApi.EDITADDRESS, HttpApi.BASE_URL + HttpApi.EDITADDRESS, map, this)

        }
    }

    // Runs the same validation chain as editAddress, but the map has no addressId, so it describes
    // a new record.
    private fun addAddress() {

        val strName = edit_name.text.toString()
        val strPhone = edit_phone.text.toString()
        val strDetail = edit_detail.text.toString()
        val strPostage = edit_postage.text.toString()
        if (TextUtils.isEmpty(strName)) {
            ToastUtils.showToast(this, "收货人不能为空")
        } else if (TextUtils.isEmpty(strPhone)) {
            ToastUtils.showToast(this, "联系电话不能为空")
        } else if (!FormatUtils.isChinaPhoneLegal(strPhone)) {
            ToastUtils.showToast(this, "手机号格式不正确")
        } else if (provinceId.isEmpty() || cityId.isEmpty()) {
            ToastUtils.showToast(this, "收货地址不能为空")

        } else if (TextUtils.isEmpty(strDetail)) {
            ToastUtils.showToast(this, "详细地址不能为空")
        } else {
            val map = HashMap<String, Any>()
            map["phone"] = strPhone
            map["consignee"] = strName
            map["street"] = strDetail
            map["provinceId"] = provinceId
            map["cityId"] = cityId
            map["state"] = isDefault
            map["zipCode"] = strPostage
            map["regUserId"] = App.pref.pid
            HttpApi.requestHttpPost(HttpApi.ADDADDRESS, HttpApi.BASE_URL + HttpApi.ADDADDRESS, map, this)

        }
    }

    // Empty bodies and other request tags are ignored. Code 0 shows the server message, posts a
    // REFRESH_ADDRESS event and closes the screen. Code -1 only shows the message, so the form
    // stays open for another try. Any other code is dropped without feedback.
    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            if (whereRequest == HttpApi.ADDADDRESS || whereRequest == HttpApi.EDITADDRESS) {
                val jsonObject = JSON.parseObject(result)
                when (jsonObject.get("code").toString().toInt()) {
                    0 -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                        sendMessage(MessageEvent(HttpApi.REFRESH_ADDRESS))
                        finish()
                    }
                    -1 -> {
                        ToastUtils.showToast(this, jsonObject.get("msg").toString())
                    }
                }
            }
        }
    }

    companion object {
        private val REQUEST_CODE = 1
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 1 is accepted, so any other result leaves the earlier ids and label
        // untouched. The label joins the two names with a hyphen: province "X" and city "Y"
        // display as "X-Y", replacing any address text prefilled in edit mode.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            provinceId = data!!.getStringExtra("provinceId")
            cityId = data.getStringExtra("cityId")
            province = data.getStringExtra("province")
            city = data.getStringExtra("city")
            text_address.text = "$province-$city"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
