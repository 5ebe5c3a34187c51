/*
 * Models the product page: goods holds the price ranges, postage and shop data. Each CommboBean is
 * one size, and its entries are the colours offered in that size, each with its own id, goodsSum
 * and price. The isSelect flags on both levels hold the client's current choice and start false.
 */
package com.dalvanix.app.bean

/**
 * Product detail reply: the goods and its combos grouped by size.
 */
class ProductDetail {
    var code = 0
    var goods = GoodsBean()
    var commbo: List<CommboBean> = ArrayList()

    class GoodsBean {
        var minPrice = 0.0
        var maxPrice = 0.0
        var minOriginalPrice = 0.0
        var maxOriginalPrice = 0.0
        var goodsSum = 0
        var judgColl = 0
        var purchaseNum = 0
        var postage = 0.0
        var title = ""
        var describ = ""
        var url = ""
        var shopRoastingPic = ""
        var shopRoastingPicBack = ""
        var shopName = ""
        var shopId = ""
    }

    class CommboBean {
        var size = ""
        var isSelect = false
        var commodityComboList: List<CommodityComboListBean> = ArrayList()

        class CommodityComboListBean {
            var id = ""
            var colour = ""
            var goodsSum = 0
            var price = 0.0
            var isSelect = false
        }
    }
}
