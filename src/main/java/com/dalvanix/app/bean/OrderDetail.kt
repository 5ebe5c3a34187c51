/*
 * Models one order's detail reply: the result carries the buyer, address, price totals and courier
 * data. childList holds one entry per purchased item, each with its own colour, size, price,
 * quantity and state. Strings and lists start empty and numbers start at zero.
 */
package com.dalvanix.app.bean

/**
 * Order detail reply; code is compared as a string.
 */
class OrderDetail {
    var code = ""
    var result = ResultBean()

    class ResultBean {
        var recordNum = ""
        var commonId = ""
        var state = 0
        var createDate = ""
        var buyNickname = ""
        var phone = ""
        var userAddress = ""
        var goodsNames = ""
        var sumPrice = 0.0
        var totalPostAge = 0.0
        var totalCouponAmount = 0.0
        var totalPrice = 0.0
        var logisticsName = ""
        var logisticsNum = ""
        var childList: List<ChildListBean> = ArrayList()

        class ChildListBean {
            var id = ""
            var goodsName = ""
            var picInx = ""
            var colour = ""
            var size = ""
            var price = 0.0
            var quantity = 0
            var state = 0
        }
    }
}
