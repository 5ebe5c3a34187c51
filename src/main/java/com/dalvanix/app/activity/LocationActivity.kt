/*
 * Shows nearby stores around the user's current position, either as markers on a Baidu map or as a
 * scrolling list, and hands a chosen store to an installed navigation app. Startup runs in order:
 * show a loading dialog, build the list, then ask for location permission, and only after it is
 * granted are the map and location client set up. Location fixes update lat and lng and start the
 * cloud nearby search. Each search result replaces the markers and storeList together and closes
 * the loading dialog. Marker taps open a reusable info window, and list taps call callMap2 and
 * then close the screen.
 */
package com.dalvanix.app.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ZoomControls

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.cloud.CloudListener
import com.baidu.mapapi.cloud.CloudManager
import com.baidu.mapapi.cloud.CloudPoiInfo
import com.baidu.mapapi.cloud.CloudRgcResult
import com.baidu.mapapi.cloud.CloudSearchResult
import com.baidu.mapapi.cloud.DetailSearchResult
import com.baidu.mapapi.cloud.NearbySearchInfo
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.dalvanix.app.R
import com.dalvanix.app.adapter.StoreListAdapter
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.help.LoadingDialogHelper
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.KeyBoardUtils
import com.dalvanix.app.utils.StatusBarUtils
import com.dalvanix.app.utils.Tools

import kotlinx.android.synthetic.main.activity_location.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 *简介:定位界面
 */
class LocationActivity : BaseActivity(), View.OnClickListener, BDLocationListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_location
    }

    /**
     * The order matters: initViews shows the loading dialog and wires the buttons, and
     * initRecyclerView creates the adapter that later search results refresh, before the
     * permission check can start the map and location updates.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
        initRecyclerView()
        requirLocationPermission()
    }

    override fun initData() {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
            // flag records which view is showing. A tap swaps the visibility of the list and the
            // map container and flips flag between 1 and 2, so two taps bring back the map.
            R.id.image_switch -> {
                //切换地图和列表
                when (flag) {
                    1 -> {
                        flag = 2
                        recyclerview.visibility = View.VISIBLE
                        rl_map.visibility = View.GONE
                    }
                    2 -> {
                        flag = 1
                        recyclerview.visibility = View.GONE
                        rl_map.visibility = View.VISIBLE
                    }
                }
            }
            // Uses the last stored fix. Before any fix arrives, lat and lng are still 0.0, so the
            // map animates to that point.
            R.id.image_loc -> {
                //定位中心点
                centerToLocation(LatLng(lat, lng), 250)
            }
        }
    }

    var mBaiduMap: BaiduMap? = null
    private var mLocationClient: LocationClient? = null
    private var mCurrentMarker: BitmapDescriptor? = null
    private var lat = 0.0
    private var lng = 0.0
    /**
     * hasPermissions needs both coarse and fine location granted. If either is missing, the
     * request is made again.
     */
    private val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * EasyPermissions calls this method again once every permission asked for under request code 2
     * is granted, so initMap also runs right after the user accepts the prompt.
     */
    @AfterPermissionGranted(2)
    private fun requirLocationPermission() {
        if (EasyPermissions.hasPermissions(this, *perms)) {
            initMap()
        } else {
            EasyPermissions.requestPermissions(this, "需要定位权限", 2, *perms)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Without location no search runs, so the loading dialog from initViews is closed here.
        LoadingDialogHelper.getInstance().dismiss()
    }

    //定位结果回调
    override fun onReceiveLocation(location: BDLocation?) {
        //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
        //以下只列举部分获取经纬度相关（常用）的结果信息
        if (location == null) {
            return
        }
        // Fixes that report a server error are skipped, so lat and lng keep their previous values.
        if (location.locType == BDLocation.TypeServerError) {
            return
        }
        lat = location.latitude
        lng = location.longitude
        // Both navigateTo and the search depend on isFirstLocate, which navigateTo clears only
        // once the map already has location data. If the map starts with no location data, the
        // first fix leaves the flag true and sets that data. The second fix then clears it, so the
        // search runs for the first two fixes and not after.
        if (isFirstLocate) {
            navigateTo(location)
            cloudManager(keyWord)
        }
    }

    private var adapter: StoreListAdapter? = null
    /**
     * 1为map可见，2为list可见
     */
    //标记列表显示还是地图显示
    private var flag: Int = 1
    /**
     * Holds the current search text. Location-driven searches, the Enter key and clearing the
     * field all reuse it.
     */
    private var keyWord = ""

    private fun initViews() {
        recyclerview.visibility = View.GONE
        rl_map.visibility = View.VISIBLE
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        image_switch.setImageResource(R.mipmap.list)
        iv_left.setOnClickListener(this)
        image_switch.setOnClickListener(this)
        image_loc.setOnClickListener(this)
        // Stays visible until a search result with a non-null poiList arrives or permission is
        // denied.
        LoadingDialogHelper.getInstance().show(this)
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = linearLayoutManager
        recyclerview.isNestedScrollingEnabled = false
        // storeList is handed to the adapter here and is later refilled in place rather than
        // reassigned, so notifyDataSetChanged can show new results.
        adapter = StoreListAdapter(this, storeList)
        recyclerview.adapter = adapter
        recyclerview.setRefreshProgressStyle(25)
        recyclerview.setLoadingMoreProgressStyle(25)
        // No paging is done. Refresh ends at once, and load-more only stops its spinner after 1000
        // ms without adding rows.
        recyclerview.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                recyclerview.refreshComplete()

            }

            override fun onLoadMore() {
                Handler().postDelayed({
                    recyclerview.loadMoreComplete()
                }, 1000)
            }
        })

        adapter!!.setOnItemClickListener(object : StoreListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                // The position is treated as one-based against storeList, so pos 1 reads
                // storeList[0]. The screen closes after the navigation app is launched.
                callMap2(storeList[pos - 1].latitude, storeList[pos - 1].longitude,
                        storeList[pos - 1].title, storeList[pos - 1].address, storeList[pos - 1].poiId)
                finish()
            }
        })
        edit_keyword.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Reads the field and searches around the last fix. Returning false lets the
                // EditText go on handling the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    KeyBoardUtils.closeKeybord(edit_keyword, this@LocationActivity)
                    keyWord = edit_keyword.text.toString()
                    cloudManager(keyWord)
                }
                return false
            }
        })
        edit_keyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Clearing the field resets keyWord and repeats the search with an empty query.
                if (charSequence.isEmpty()) {
                    keyWord = ""
                    cloudManager(keyWord)
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
    }

    private val handler = object : Handler() {}
    //延迟500ms执行
    private val delayTime = 500L

    private fun initMap() {
        //去掉缩放平移控件
        val ch = mMapView.getChildAt(1)
        if (ch != null && (ch is ImageView || ch is ZoomControls)) {
            ch.visibility = View.INVISIBLE
        }
        //去掉缩放平移控件
        mMapView.showZoomControls(false)
        mBaiduMap = mMapView.map
        // Must be enabled for the location data set in navigateTo to be drawn on the map.
        mBaiduMap!!.isMyLocationEnabled = true
        mLocationClient = LocationClient(applicationContext)
        mLocationClient!!.registerLocationListener(this)
        val option = LocationClientOption()
        option.openGps = true
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving)
        // Requests fixes as bd09ll latitude and longitude, the same coordinate system the map and
        // the cloud search use, so lat and lng can be passed straight to both.
        option.setCoorType("bd09ll")
        option.setNeedDeviceDirect(true)
        option.setScanSpan(100000)
        option.setIsNeedAddress(true)
        option.setOpenGps(true)
        option.setLocationNotify(true)
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(false)
        option.setEnableSimulateGps(false)
        // The options take effect only when set before start(). From then on, each fix arrives
        // through onReceiveLocation.
        mLocationClient!!.locOption = option
        mLocationClient!!.start()

        mBaiduMap!!.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {

            override fun onMarkerClick(marker: Marker): Boolean {
                //获取marker中的所有信息bundle
                centerToLocation(marker.position, 250)
                // The keys read here must match the ones addMarker stores in each marker's bundle.
                var extraInfo = marker.extraInfo
                val id = extraInfo.getString("id")
                val poiId = extraInfo.getString("poiId")
                val name = extraInfo.getString("name")
                val address = extraInfo.getString("address")
                val latLng = marker.position
                //从marker中获取经纬度
                val p = mBaiduMap!!.getProjection().toScreenLocation(latLng)
                p.y = p.y - 50
                val ll = mBaiduMap!!.getProjection().fromScreenLocation(p)
                // The info window view is inflated only once and cached in view. The click
                // listeners below are set again on every tap, so the nav button always uses the
                // marker tapped last.
                if (view == null) {
                    view = LayoutInflater.from(this@LocationActivity).inflate(R.layout.item_marker_layout, null)
                    text_name = view!!.findViewById<View>(R.id.tv_name) as TextView
                    text_address = view!!.findViewById<View>(R.id.tv_address) as TextView
                    text_nav = view!!.findViewById<View>(R.id.text_nav) as TextView
                }
                text_name!!.text = name
                text_address!!.text = address
                view!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mBaiduMap!!.hideInfoWindow()
                    }
                })
                //导航
                text_nav!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        callMap(marker, name, address, poiId)
                    }

                })

                //      创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                val infoWindow = InfoWindow(view, ll, 10)
                //      显示InfoWindow
                mBaiduMap!!.showInfoWindow(infoWindow)
                // Returning false reports that the click was not consumed.
                return false
            }
        })
    }

    /**
     * Tries the apps in a fixed order, Baidu Map, then AutoNavi (Amap), then Tencent Map, and only
     * the first installed one is opened. Name and address are joined into the URI as they are. If
     * none of the apps is installed, a toast asks the user to install one.
     */
    fun callMap(marker: Marker, name: String, address: String, poiId: String) {
        if (Tools.isInstall("com.baidu.BaiduMap")) {
            val adCoord = ("baidumap://map/marker?location=" + marker.position.latitude + ","
                    + marker.position.longitude + "&title=" + name + "&content=" + address + "&traffic=on")
            val intent = Intent()
            intent.data = Uri.parse(adCoord)
            startActivity(intent)
        } else if (Tools.isInstall("com.autonavi.minimap")) {
            val adCoord = ("amapuri://poi/detail?poiname=" + name + "&lat=" + marker.position.latitude + "&lon="
                    + marker.position.longitude + "&poiid=" + poiId)
            val intent = Intent()
            intent.data = Uri.parse(adCoord)
            startActivity(intent)
        } else if (Tools.isInstall("com.tencent.map")) {
            val adCoord = ("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=" + name + "&tocoord="
                    + marker.position.latitude + "," + marker.position.longitude
                    + "&policy=0&referer=appName")
            val intent = Intent()
            intent.data = Uri.parse(adCoord)
            startActivity(intent)
        } else {
            ToastUtils.showToast(this, "请安装高德或百度地图或腾讯地图")
        }
    }

    /**
     * Works like callMap but takes the coordinates and text directly, for list rows that have no
     * Marker.
     */
    private fun callMap2(latitude: Double, longitude: Double, name: String, address: String, poiId: String) {
        if (Tools.isInstall("com.baidu.BaiduMap")) {
            val adCoord = "baidumap://map/marker?location=$latitude,$longitude" + "&title=" + name + "&content=" + address + "&traffic=on"
            val intent = Intent()
            intent.data = Uri.parse(adCoord)
            startActivity(intent)
        } else if (Tools.isInstall("com.autonavi.minimap")) {
            val adCoord = "amapuri://poi/detail?poiname=" + name + "&lat=" + latitude + "&lon=" + longitude + "&poiid=" + poiId
            val intent = Intent()
            intent.data = Uri.parse(adCoord)
            startActivity(intent)
        } else if (Tools.isInstall("com.tencent.map")) {
            val adCoord = ("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=" + name + "&tocoord="
                    + latitude + "," + longitude
                    + "&policy=0&referer=appName")
            val intent = Intent()
            intent.data = Uri.parse(adCoord)
            startActivity(intent)
        } else {
            ToastUtils.showToast(this, "请安装高德或百度地图或腾讯地图")
        }
    }

    /**
     * Holds the latest search results. The list adapter and the row click handler both read it,
     * and each search result clears and refills it.
     */
    private var storeList: ArrayList<CloudPoiInfo> = ArrayList()
    private var text_name: TextView? = null
    private var text_address: TextView? = null
    private var text_nav: TextView? = null
    /**
     * Cached info window view, created on the first marker tap and reused for every later tap.
     */
    var view: View? = null

    /**
     * Each call sends a nearby search around the last stored fix and registers a listener for its
     * results.
     */
    private fun cloudManager(keyWord: String) {
        CloudManager.getInstance().init()//初始化
        /**
         * 周边检索参数类
         */
        val nearbySearchInfo = NearbySearchInfo()
        // 访问密钥
        nearbySearchInfo.ak = "YOUR_BAIDU_AK"
        // geotable id
        nearbySearchInfo.geoTableId = 192053
        // 按距离升序排序
        nearbySearchInfo.sortby = "distance:1"
        // 列出多少个result
        nearbySearchInfo.pageSize = 50
        // 检索半径
        nearbySearchInfo.radius = 300000000
        // 检索中心点经纬度
        nearbySearchInfo.location = lng.toString() + "," + lat.toString()
        //检索关键字
        nearbySearchInfo.q = keyWord
        CloudManager.getInstance().nearbySearch(nearbySearchInfo)
        CloudManager.getInstance().registerListener(object : CloudListener {
            override fun onGetSearchResult(cloudSearchResult: CloudSearchResult, i: Int) {
                //poiList不一定为null，没有数据时该属性为空，resultList链表长度为0
                if (cloudSearchResult.poiList != null) {
                    // Old markers are removed before addMarker draws the new set, so the map and
                    // storeList always show the same results.
                    mBaiduMap!!.clear()
                    val list = cloudSearchResult.poiList
                    // The loading dialog opened in initViews is dismissed here, or when location is
                    // denied. A result with a null poiList leaves it showing.
                    LoadingDialogHelper.getInstance().dismiss()
                    // Clearing and then adding all results replaces the list instead of appending
                    // to it. A result with a null poiList leaves both the map and the list
                    // unchanged.
                    storeList.clear()
                    addMarker(list)
                    storeList.addAll(list)
                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun onGetDetailSearchResult(detailSearchResult: DetailSearchResult, i: Int) {

            }

            override fun onGetCloudRgcResult(cloudRgcResult: CloudRgcResult, i: Int) {

            }
        })
    }

    /**
     * 是否第一次定位
     */
    private var isFirstLocate = true

    /**
     * 定位
     *
     * @param location
     */
    private fun navigateTo(location: BDLocation) {
        // Centers and zooms to 16 only while isFirstLocate is set. The blue location dot below is
        // updated on every call.
        if (isFirstLocate) {
            val ll = LatLng(location.latitude, location.longitude)
            val update = MapStatusUpdateFactory.newLatLng(ll)
            mBaiduMap!!.animateMapStatus(update)
            val zoom = MapStatusUpdateFactory.zoomTo(16f) //设置地图的缩放等级
            mBaiduMap!!.animateMapStatus(zoom)
            // The check runs before setMyLocationData below, so the flag clears only on a call
            // made after location data has already been set.
            if (mBaiduMap!!.locationData != null) {
                isFirstLocate = false
            }
        }
        val builder = MyLocationData.Builder()
        builder.latitude(location.latitude)
        builder.longitude(location.longitude)
        val locData = builder.build()
        mBaiduMap!!.setMyLocationData(locData)
    }

    /**
     * 把选中的位置移动到地图中心
     *
     * @param selectedLatLng
     * @param time
     */
    protected fun centerToLocation(selectedLatLng: LatLng, time: Int) {
        //设置地图中心点以选中目标点为中心
        val selectedLatLng = LatLng(selectedLatLng.latitude, selectedLatLng.longitude)
        // Animates the map to the target at zoom 16 over time milliseconds. Every caller here
        // passes 250.
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder()
                        .target(selectedLatLng)
                        .zoom(16f /*地图缩放级别*/)
                        .build())
        mBaiduMap!!.animateMapStatus(mapStatusUpdate, time)
    }

    /**
     * 添加marker并显示
     *
     * @param list
     */
    private fun addMarker(list: List<CloudPoiInfo>) {
        // Adds one semi-transparent store icon for each result. Nothing is added for an empty
        // list.
        for (i in list.indices) {
            val ll = LatLng(list.get(i).latitude, list.get(i).longitude)
            //构建Marker的bitmap样式
            var bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.loc_store)
            //在地图上标Marker,
            var marker: Marker
            val option = MarkerOptions()
                    .position(ll)
                    .icon(bitmapDescriptor)
                    .alpha(0.8f)
            marker = mBaiduMap!!.addOverlay(option) as Marker
            //在marker里存数据（name、id、address....）
            val bundle = Bundle()
            // The "id" entry holds the result's tags value, and onMarkerClick reads it back under
            // the same key.
            bundle.putString("id", list[i].tags)
            bundle.putString("poiId", list[i].poiId)
            bundle.putString("name", list[i].title)
            bundle.putString("address", list[i].address)
            marker.extraInfo = bundle
        }
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause()
    }

    /**
     * Forwards the lifecycle change to the MapView, which must follow the activity's pause and
     * resume.
     */
    override fun onResume() {
        super.onResume()
        // 在activity执行onResume时执行mMapView. onResume (),实现地图生命周期管理
        mMapView.onResume()
    }

    /**
     * Stops location updates and clears the overlays before the MapView itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 未获得定位权限时地图与定位客户端未初始化
        mLocationClient?.unRegisterLocationListener(this)
        mLocationClient?.stop()
        mBaiduMap?.setMyLocationEnabled(false)
        mBaiduMap?.clear()
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy()
        MapView.setMapCustomEnable(false)
    }
}
