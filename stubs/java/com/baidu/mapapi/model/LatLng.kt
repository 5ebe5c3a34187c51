// Stand-in for the Baidu map SDK's LatLng (com.baidu.mapapi.model): a latitude/longitude pair.
package com.baidu.mapapi.model

class LatLng(val latitude: Double, val longitude: Double)
