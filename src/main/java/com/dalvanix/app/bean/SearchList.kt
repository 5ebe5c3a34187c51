/*
 * Holds one search result entry: a goods item's id, title, picture, purchase count and its current
 * and original price ranges.
 */
package com.dalvanix.app.bean

class SearchList {
    var goodsId: String? = null
    var title: String? = null
    var shopRoastingPic: String? = null
    var purchaseNum: Int = 0
    var minPrice: Double = 0.0
    var maxPrice: Double = 0.0
    var maxOriginalPrice: Double = 0.0
    var minOriginalPrice: Double = 0.0
}
