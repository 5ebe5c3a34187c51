/*
 * Groups selected products under one shop with its coupon, postage and subtotal; couponId and
 * message start as "0", not empty.
 */
package com.dalvanix.app.bean

class SelectShop {
    var couponVal: Double = 0.0
    var postage: Double = 0.0
    var selectproduct: List<SelectProduct>? = null
    var subTotal: Double = 0.0
    var shopId = ""
    var name = ""
    var couponName = ""
    var couponId = "0"
    var message = "0"
}
