/*
 * CollectList record with nullable ids, title and picture path, a price range stored as min and
 * max doubles, and a purchase count.
 */
package com.dalvanix.app.bean

class CollectList {
    var id: String? = null
    var shopRoastingPic: String? = null
    var title: String? = null
    var goodsId: String? = null
    var maxPrice = 0.0
    var minPrice = 0.0
    var purchaseNum:Int = 0
}
