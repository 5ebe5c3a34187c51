/*
 * Lets the user pick a province and then a city from two lists fetched from the server, and hands
 * the choice back to the calling screen. initData asks for provinces. When they arrive, the first
 * province becomes current and its cities are requested. Tapping a province clears the cities and
 * requests that province's cities. Tapping a city returns both ids and names and closes the
 * screen. Both replies come back through onSuccess and are sorted by request tag. provinceId is
 * shared state: it builds the city tag and goes into the result.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.adapter.AddressAdapter
import com.dalvanix.app.bean.CityList
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.StatusBarUtils

/**
 * The activity is its own HttpCallback, so both list requests report back to onSuccess here.
 */
class AddressActivity : BaseActivity(), HttpCallback {

    override fun getLayoutId()=R.layout.activity_address

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setColorNoTranslucent(this,resources.getColor(R.color.white))
        AppManager.getAppManager().addActivity(this)
        initViews()
    }

    override fun initData() {
        provinceList()
    }

    /**
     * iv_left is the view registered with this listener, and it closes the screen without setting
     * a result.
     */
    override fun onClick(view: View) {
        finish()
    }

    /**
     * 省数据
     */
    private val provinceList=ArrayList<CityList>()
    private var provinceAdapter: AddressAdapter?=null

    /**
     * 市数据
     */
    private val cityList=ArrayList<CityList>()
    private var cityAdapter: AddressAdapter?=null

    /**
     * Stays empty until the province list arrives, then always holds the province whose cities are
     * shown or pending.
     */
    private var provinceId="" //省id

    private var province="" //省名字

    /**
     * 初始化View
     */
    private fun initViews() {
        AppManager.getAppManager().addActivity(this)
        findViewById<ImageView>(R.id.iv_left)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left)!!.setImageResource(R.mipmap.left_arrow_g)
        findViewById<TextView>(R.id.tv_center)!!.text = "省市"
        provinceAdapter= AddressAdapter(this,provinceList)
        findViewById<ListView>(R.id.listView1)!!.adapter=provinceAdapter
        // Highlights row 0 before any data exists, matching onSuccess, which makes the first
        // province current.
        provinceAdapter!!.setSelected(0)
        cityAdapter=AddressAdapter(this,cityList)
        findViewById<ListView>(R.id.listView2)!!.adapter=cityAdapter
        provinceAdapter!!.setOnItemClickListener(object :AddressAdapter.OnItemClickListener{
            override fun onItemClick(view: View, pos: Int) {
                // Cities are cleared at once because provinceId changes a few lines below.
                // Otherwise a city of the old province could still be tapped and returned paired
                // with the new province.
                cityList.clear()
                cityAdapter!!.notifyDataSetChanged()
                provinceAdapter!!.setSelected(pos)
                provinceId=provinceList[pos].id
                province=provinceList[pos].name
                cityList(provinceList[pos].id)
            }
        })
        cityAdapter!!.setOnItemClickListener(object :AddressAdapter.OnItemClickListener{
            override fun onItemClick(view: View, pos: Int) {
                cityAdapter!!.setSelected(pos)
                val intent=Intent()
                intent.putExtra("provinceId",provinceId)
                intent.putExtra("province",province)
                intent.putExtra("cityId",cityList[pos].id)
                intent.putExtra("city",cityList[pos].name)
                // The caller receives result code 1 with the extras provinceId, province, cityId
                // and city.
                setResult(1,intent)
                finish()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * 省列表
     */
    private fun provinceList(){
        // The tag is the bare PROVINCELIST path, and the request sends no parameters.
        HttpApi.requestHttpPost(HttpApi.PROVINCELIST,HttpApi.BASE_URL+HttpApi.PROVINCELIST,null,this)
    }

    /**
     * 市列表
     */
    private fun cityList(provinceId:String){
        val map=HashMap<String,String>()
        map["provinceId"]=provinceId
        // The tag carries the province, so a reply for a province tapped before is dropped.
        HttpApi.requestHttpPost(HttpApi.CITYLIST+provinceId,HttpApi.BASE_URL+HttpApi.CITYLIST,map,this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty reply is ignored without any message.
        if (result.isNotEmpty()) {
            val resultJson = JSON.parseObject(result)
            if (whereRequest == HttpApi.PROVINCELIST) {
                // Only codes 0 and -1 are handled; any other code leaves the lists unchanged.
                when (resultJson["code"].toString().toInt()) {
                    0 -> { //成功
                        val resultList = JSON.parseArray(resultJson.getJSONArray("list").toJSONString(),CityList::class.java)
                        provinceList.addAll(resultList)
                        // The first province is taken as the default selection, and its cities are
                        // loaded without a tap.
                        provinceId=provinceList[0].id
                        province=provinceList[0].name
                        cityList(provinceId)
                        provinceAdapter!!.notifyDataSetChanged()
                    }
                    -1 -> { //失败
                        ToastUtils.showToast(this, resultJson["msg"].toString())
                    }
                }
            }else if (whereRequest== HttpApi.CITYLIST+provinceId){
                when (resultJson["code"].toString().toInt()) {
                    0 -> { //成功
                        val resultList = JSON.parseArray(resultJson.getJSONArray("list").toJSONString(),CityList::class.java)
                        // Clearing again matters when the same province is tapped twice. Both
                        // replies carry the same tag and pass the check, so without this the
                        // cities would be listed twice.
                        cityList.clear()
                        cityList.addAll(resultList)
                        cityAdapter!!.notifyDataSetChanged()
                    }
                    -1 -> { //失败
                        ToastUtils.showToast(this, resultJson["msg"].toString())
                    }
                }
            }
        }
    }
}
