/*
 * Each ResultBean is one labelled section, and its stickyGoodsList holds the goods shown in it
 * with their price range and purchase count.
 */
package com.dalvanix.app.bean

/**
 * Home recommendation sections; also read as a plain code/msg reply.
 */
class RecommendList {
    var code = 0
    var msg = ""
    var result: List<ResultBean> = ArrayList()

    class ResultBean {
        var label = ""
        var valueType = ""
        var stickyGoodsList: List<StickyGoodsListBean> = ArrayList()

        class StickyGoodsListBean {
            var goodsId = ""
            var title = ""
            var shopRoastingPic = ""
            var minPrice = 0.0
            var maxPrice = 0.0
            var purchaseNum = 0
        }
    }
}
