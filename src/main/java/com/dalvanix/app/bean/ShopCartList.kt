/*
 * Each ListBean is one shop with its cart lines, and both levels have their own isChoosed flag,
 * starting false. shoppingCartList is a MutableList, so lines can be removed from a shop in place.
 */
package com.dalvanix.app.bean

/**
 * Cart reply grouped by shop; isChoosed is the client's tick state.
 */
class ShopCartList {
    var code = 0
    var msg = ""
    var list: List<ListBean> = ArrayList()

    class ListBean {
        var id = ""
        var name = ""
        var isChoosed = false
        var shoppingCartList: MutableList<ShoppingCartListBean> = ArrayList()

        class ShoppingCartListBean {
            var id = ""
            var goodsId = ""
            var commboId = ""
            var goodsTitle = ""
            var pic = ""
            var price = 0.0
            var originalPrice = 0.0
            var goodsNumber = 0
            var colour = ""
            var size = ""
            var postage = 0.0
            var isChoosed = false
        }
    }
}
