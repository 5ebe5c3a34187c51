/*
 * Lets the user view and edit their profile: avatar, nickname, gender and birthday. initData puts
 * today's date in the birthday field, builds the date picker and posts a user-info request, and
 * the reply fills the views and stores nickname and avatar in App.pref. Picking a gallery image
 * shows it at once and uploads it, and the upload reply replaces avatar with the server's value.
 * Saving sends every field. All three server replies arrive in onSuccess, told apart by the
 * request constant passed as the first argument of each request.
 */
package com.dalvanix.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.globle.App
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.BitmapUtils
import com.dalvanix.app.utils.GlideUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.widget.CustomDatePicker
import com.yanzhenjie.album.Album

import kotlinx.android.synthetic.main.activity_personal.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PersonalActivity : BaseActivity() {
    /**
     * Built in initDatePicker during initData, so the birthday row's click handler needs initData
     * to have run first.
     */
    private var customDatePicker: CustomDatePicker? = null
    /**
     * Local paths of the picked images. It is cleared and refilled on each gallery result, then
     * handed to uploadImg.
     */
    private val imgList = ArrayList<String>()
    /**
     * Server value sent as photo. It stays empty until the info or upload reply sets it, and
     * updateInfo refuses to save while it is empty.
     */
    private var avatar = ""
    /**
     * Sex code sent on save: radio01 gives 2 and radio02 gives 1, the same mapping the info reply
     * uses in reverse. It stays 2 if no button is ever checked.
     */
    private var gender: Int = 2
    /**
     * Today's date as yyyy-MM-dd, used as the birthday when the server returns an empty one.
     */
    private var now = ""

    companion object {
        /**
         * These codes tell the two kinds of results apart in onActivityResult.
         */
        private val REQUEST_CODE: Int = 1
        private val REQUEST_CODE_GALLERY: Int = 100
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
    }

    override fun initData() {
        initDatePicker()
        getInfo()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.linear_name -> {
                val intent = Intent(this, EditTextActivity::class.java)
                intent.putExtra("title", "昵称")
                // The edited nickname comes back under REQUEST_CODE with result code 1 and the
                // extra "text".
                startActivityForResult(intent, REQUEST_CODE)
            }
            R.id.linear_birthday -> {
                // The picker opens on the date currently shown in the field.
                customDatePicker!!.show(text_birthday.text.toString())
            }
            R.id.tv_right -> updateInfo()
            R.id.iv_left -> finish()
            R.id.image_icon -> openGallery()
        }
    }

    private fun initViews() {
        iv_left.setOnClickListener(this)
        tv_right.setOnClickListener(this)
        linear_name.setOnClickListener(this)
        linear_birthday.setOnClickListener(this)
        image_icon.setOnClickListener(this)
        iv_left.visibility = View.VISIBLE
        tv_right.visibility = View.VISIBLE
        tv_right.text = "保存"
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        tv_center.text = "个人信息"
        // Checking a button from code in onSuccess also fires this listener, so gender follows the
        // server value as well as user taps.
        raidoGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio01 -> {
                    gender = 2
                }
                R.id.radio02 -> {
                    gender = 1
                }
            }
        }
    }

    private fun initDatePicker() {
        // The fixed locale keeps the yyyy-MM-dd pattern in plain digits.
        now = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        text_birthday.text = now
        //时间选择器

        customDatePicker = CustomDatePicker(
            this,
            object : CustomDatePicker.ResultHandler {
                override fun handle(time: String) {//回调接口，获得选中的时间
                    // This keeps only the text before the first space. For example, "1990-05-12
                    // 00:00" becomes "1990-05-12", matching the form of the range bounds below.
                    text_birthday.text = time.split(" ")[0]
                }
            },
            "1950-01-01 00:00",  //起始日期
            "2020-01-01 00:00" //结束日期
        )
        customDatePicker!!.showSpecificTime(false) //不显示时和分
        customDatePicker!!.setIsLoop(true) //允许循环滚动
    }

    private fun getInfo() {
        val map = HashMap<String, Any>()
        // The user id from App.pref selects whose profile is returned.
        map["id"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.GETUSERINFO, HttpApi.BASE_URL + HttpApi.GETUSERINFO, map, this)
    }

    private fun updateInfo() {
        val nickname = text_name.text.toString()
        val birthday = text_birthday.text.toString()
        // avatar is set only by the user-info reply or a finished upload. Picking an image is not
        // enough until its upload reply arrives.
        if (avatar.isEmpty()) {
            ToastUtils.showToast(this, "请上传图像")
            return
        }
        if (nickname.isEmpty()) {
            ToastUtils.showToast(this, "请填写昵称")
            return
        }
        val map = HashMap<String, Any>()
        map["id"] = App.pref.pid
        map["nickname"] = nickname
        // This sends the server value from the info or upload reply, never the local file path.
        map["photo"] = avatar
        map["sex"] = gender
        map["birthday"] = birthday
        HttpApi.requestHttpPost(HttpApi.UPDATEUSERINFO, HttpApi.BASE_URL + HttpApi.UPDATEUSERINFO, map, this)
    }

    private fun uploadImg() {
        HttpApi.uploadPicture(this, HttpApi.UPLOAD_IMG, HttpApi.BASE_URL + HttpApi.UPLOAD_IMG, imgList, "avatar", this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // Empty replies are ignored. Codes other than "0" and "-1" also fall through with no
        // message.
        if (result.isNotEmpty()) {
            if (whereRequest == HttpApi.GETUSERINFO) {
                val jsonObject = JSON.parseObject(result)
                val code = jsonObject["code"].toString()
                when (code) {
                    "0" -> {
                        val json = jsonObject.getJSONObject("result")
                        // The raw value is stored. The IMAGE_URL prefix is added only for display,
                        // and updateInfo sends the raw form.
                        avatar = json.getString("photo")

                        val username = json.getString("nickname")
                        val sex = json.getString("sex")
                        val birthday = json.getString("birthday")
                        json.getString("isHavePw")
                        // A value containing "http" is loaded as it is. Otherwise it is appended
                        // to IMAGE_URL, so "a.jpg" loads from IMAGE_URL + "a.jpg".
                        GlideUtils.loadCirclePic(this, if (avatar.contains("http")) avatar else HttpApi.IMAGE_URL + avatar, image_icon)
                        text_name.text = username
                        text_birthday.text = if (birthday.isEmpty()) {
                            now
                        } else {
                            birthday
                        }
                        // "1" checks radio02, which sets gender to 1 through the group listener.
                        // Other values leave the selection and gender unchanged.
                        when (sex) {
                            "1" -> radio02.isChecked = true
                            "2" -> radio01.isChecked = true
                        }
                        App.pref.pnickname = username
                        App.pref.avatar = avatar
                    }
                    "-1" -> ToastUtils.showToast(this, jsonObject["msg"].toString())
                }
            } else if (whereRequest == HttpApi.UPLOAD_IMG) {
                val jsonObject = JSON.parseObject(result)
                val code = jsonObject["code"].toString()
                when (code) {
                    "0" -> {
                        val bodyObject = jsonObject.getJSONObject("body")
                        // The uploaded path replaces the old avatar, so the next save sends the
                        // new picture.
                        avatar = bodyObject.getString("pic")
                        ToastUtils.showToast(this, "上传成功")
                    }
                    "-1" -> ToastUtils.showToast(this, jsonObject["msg"].toString())
                }
            } else if (whereRequest == HttpApi.UPDATEUSERINFO) {
                val jsonObject = JSON.parseObject(result)
                val code = jsonObject["code"].toString()
                when (code) {
                    "0" -> {
                        ToastUtils.showToast(this, "保存成功")
                        // A MessageEvent carrying REFRESH_USER_INFO is posted before the screen
                        // closes.
                        sendMessage(MessageEvent(HttpApi.REFRESH_USER_INFO))
                        finish()
                    }
                    "-1" -> ToastUtils.showToast(this, jsonObject["msg"].toString())
                }
            }
        }
    }

    private fun openGallery() {
        // The picker allows one image and offers the camera. Its result returns under
        // REQUEST_CODE_GALLERY.
        Album.album(this)
            .requestCode(REQUEST_CODE_GALLERY)
            .toolBarColor(ContextCompat.getColor(this, R.color.red3))
            .statusBarColor(ContextCompat.getColor(this, R.color.red3))
            .selectCount(1)
            .columnCount(3)
            .camera(true)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 1) {
                // Only result code 1 carries the edited nickname. Any other code leaves the name
                // as it was.
                text_name.text = data!!.getStringExtra("text")
            }
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (Activity.RESULT_OK == resultCode) {
                imgList.clear()
                // The loop walks the picked paths from last to first, adding and compressing each
                // one. With selectCount(1) there is a single path, so imgList[0] below is that
                // path.
                for (i in Album.parseResult(data).size - 1 downTo 0) {
                    imgList.add(Album.parseResult(data)[i])
                    BitmapUtils.compressLocalImage(Album.parseResult(data)[i])
                }
                // The preview shows the local file, but avatar changes only once the upload reply
                // arrives.
                GlideUtils.loadCirclePic(this, imgList[0], image_icon)
                uploadImg()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal
    }
}
