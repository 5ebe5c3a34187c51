// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map): a plain view with no tiles, placing markers and info windows by a flat projection.
package com.baidu.mapapi.map

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.baidu.mapapi.model.LatLng

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = BaiduMap(this)

    fun showZoomControls(show: Boolean) {}

    fun onPause() {}

    fun onResume() {}

    fun onDestroy() {
        map.clear()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        map.place()
    }

    companion object {
        @JvmStatic
        fun setMapCustomEnable(enable: Boolean) {}
    }
}

class BaiduMap internal constructor(private val view: MapView) {
    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    internal var center = LatLng(39.915, 116.404)
    internal var zoom = 12f
    private val markers = ArrayList<Marker>()
    private var infoWindow: InfoWindow? = null
    private var markerClickListener: OnMarkerClickListener? = null

    @set:JvmName("myLocationEnabled")
    var isMyLocationEnabled = false
    var locationData: MyLocationData? = null
        private set

    fun setMyLocationEnabled(enabled: Boolean) {
        isMyLocationEnabled = enabled
    }

    fun setMyLocationData(data: MyLocationData) {
        locationData = data
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    fun getProjection() = Projection(this, view)

    fun addOverlay(options: MarkerOptions): Overlay {
        val marker = Marker(options.position!!)
        marker.view = ImageView(view.context).apply {
            options.icon?.let { setImageResource(it.resId) }
            alpha = options.alpha
            setOnClickListener { markerClickListener?.onMarkerClick(marker) }
        }
        markers.add(marker)
        view.addView(marker.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return marker
    }

    fun showInfoWindow(window: InfoWindow) {
        hideInfoWindow()
        infoWindow = window
        window.view?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            view.addView(it, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun hideInfoWindow() {
        infoWindow?.view?.let { view.removeView(it) }
        infoWindow = null
    }

    fun clear() {
        hideInfoWindow()
        for (marker in markers) view.removeView(marker.view)
        markers.clear()
    }

    fun animateMapStatus(update: MapStatusUpdate) {
        update.target?.let { center = it }
        update.zoom?.let { zoom = it }
        place()
    }

    fun animateMapStatus(update: MapStatusUpdate, durationMs: Int) = animateMapStatus(update)

    /** Puts each marker's bottom centre on its position and each info window above its own. */
    internal fun place() {
        val projection = getProjection()
        for (marker in markers) {
            val v = marker.view ?: continue
            val p = projection.toScreenLocation(marker.position)
            v.translationX = (p.x - v.width / 2).toFloat()
            v.translationY = (p.y - v.height).toFloat()
        }
        val window = infoWindow ?: return
        val v = window.view ?: return
        val p = projection.toScreenLocation(window.position)
        v.translationX = (p.x - v.width / 2).toFloat()
        v.translationY = (p.y - window.yOffset - v.height).toFloat()
    }
}

/** Flat projection around the map centre: 256 * 2^zoom pixels per 360 degrees on both axes. */
class Projection internal constructor(private val map: BaiduMap, private val view: View) {
    private fun scale() = 256 * Math.pow(2.0, map.zoom.toDouble()) / 360

    fun toScreenLocation(latLng: LatLng) = Point(
            (view.width / 2 + (latLng.longitude - map.center.longitude) * scale()).toInt(),
            (view.height / 2 - (latLng.latitude - map.center.latitude) * scale()).toInt())

    fun fromScreenLocation(point: Point) = LatLng(
            map.center.latitude - (point.y - view.height / 2) / scale(),
            map.center.longitude + (point.x - view.width / 2) / scale())
}

open class Overlay

class Marker internal constructor(val position: LatLng) : Overlay() {
    var extraInfo = Bundle()
    internal var view: View? = null
}

class MarkerOptions {
    internal var position: LatLng? = null
    internal var icon: BitmapDescriptor? = null
    internal var alpha = 1f

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        this.icon = icon
        return this
    }

    fun alpha(alpha: Float): MarkerOptions {
        this.alpha = alpha
        return this
    }
}

class BitmapDescriptor internal constructor(internal val resId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(resId)
}

class InfoWindow(internal val view: View?, internal val position: LatLng, internal val yOffset: Int)

class MapStatus internal constructor(internal val target: LatLng?, internal val zoom: Float?) {
    class Builder {
        private var target: LatLng? = null
        private var zoom: Float? = null

        fun target(target: LatLng): Builder {
            this.target = target
            return this
        }

        fun zoom(zoom: Float): Builder {
            this.zoom = zoom
            return this
        }

        fun build() = MapStatus(target, zoom)
    }
}

class MapStatusUpdate internal constructor(internal val target: LatLng?, internal val zoom: Float?)

object MapStatusUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = MapStatusUpdate(latLng, null)

    @JvmStatic
    fun zoomTo(zoom: Float) = MapStatusUpdate(null, zoom)

    @JvmStatic
    fun newMapStatus(status: MapStatus) = MapStatusUpdate(status.target, status.zoom)
}

class MyLocationData internal constructor(val latitude: Double, val longitude: Double) {
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0

        fun latitude(latitude: Double): Builder {
            this.latitude = latitude
            return this
        }

        fun longitude(longitude: Double): Builder {
            this.longitude = longitude
            return this
        }

        fun build() = MyLocationData(latitude, longitude)
    }
}
