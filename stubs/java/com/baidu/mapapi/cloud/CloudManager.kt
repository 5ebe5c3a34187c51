// Stand-in for Baidu LBS cloud search (com.baidu.mapapi.cloud): nearby search over the store table baidu_cloud_stores.json on the class path.
package com.baidu.mapapi.cloud

import android.os.Handler
import android.os.Looper
import org.json.JSONArray

class NearbySearchInfo {
    var ak = ""
    var geoTableId = 0
    var sortby = ""
    var pageSize = 10
    /** Metres around the centre; 0 means no limit. */
    var radius = 0
    /** The centre as "longitude,latitude". */
    var location = ""
    var q = ""
}

class CloudPoiInfo {
    var poiId = ""
    var title = ""
    var address = ""
    var tags = ""
    var latitude = 0.0
    var longitude = 0.0
    /** Metres from the search centre. */
    var distance = 0
}

class CloudSearchResult internal constructor(val poiList: List<CloudPoiInfo>)

class DetailSearchResult

class CloudRgcResult

interface CloudListener {
    fun onGetSearchResult(result: CloudSearchResult, error: Int)
    fun onGetDetailSearchResult(result: DetailSearchResult, error: Int)
    fun onGetCloudRgcResult(result: CloudRgcResult, error: Int)
}

class CloudManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: CloudListener? = null

    fun init() {}

    fun registerListener(listener: CloudListener) {
        this.listener = listener
    }

    /** Stores whose title, address or tags hold the keyword, nearest first; answered on the main thread. */
    fun nearbySearch(info: NearbySearchInfo) {
        val centre = info.location.split(",")
        val lng = centre[0].trim().toDouble()
        val lat = centre[1].trim().toDouble()
        val keyword = info.q.trim()
        val found = stores().onEach { it.distance = distance(lat, lng, it.latitude, it.longitude) }
                .filter { keyword.isEmpty() || it.title.contains(keyword) || it.address.contains(keyword) || it.tags.contains(keyword) }
                .filter { info.radius <= 0 || it.distance <= info.radius }
                .sortedBy { it.distance }
                .take(info.pageSize)
        handler.post { listener?.onGetSearchResult(CloudSearchResult(found), 0) }
    }

    private fun stores(): List<CloudPoiInfo> {
        val text = javaClass.getResourceAsStream("/baidu_cloud_stores.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
        val rows = JSONArray(text)
        return (0 until rows.length()).map { i ->
            val row = rows.getJSONObject(i)
            CloudPoiInfo().apply {
                poiId = row.getString("poiId")
                title = row.getString("title")
                address = row.getString("address")
                tags = row.getString("tags")
                latitude = row.getDouble("latitude")
                longitude = row.getDouble("longitude")
            }
        }
    }

    /** Great-circle distance in metres. */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        return (2 * 6371000 * Math.asin(Math.sqrt(a))).toInt()
    }

    companion object {
        private val instance = CloudManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
