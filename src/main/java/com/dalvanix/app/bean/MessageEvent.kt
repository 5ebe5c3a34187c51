/*
 * One event class serves many messages. Each secondary constructor fills the fields of one kind of
 * payload, whether the bean, a combo choice or a coupon choice, and leaves the rest at their zero
 * defaults. A receiver should read only the fields that match its message.
 */
package com.dalvanix.app.bean

/**
 * EventBus event; message is one of the HttpApi event strings, the other fields depend on it.
 */
class MessageEvent(var message: String) {
    var bean: Any? = null
    var comboId = ""
    var comboStock = 0
    var comboPrice = 0.0
    var couponId = ""
    var couponName = ""
    var couponVal = 0.0
    var discount = 0.0
    var type = 0
    var pos = 0

    constructor(message: String, bean: Any?) : this(message) {
        this.bean = bean
    }

    constructor(message: String, comboId: String, comboStock: Int, comboPrice: Double) : this(message) {
        this.comboId = comboId
        this.comboStock = comboStock
        this.comboPrice = comboPrice
    }

    constructor(message: String, couponId: String, couponName: String?, couponVal: Double, discount: Double, type: Int, pos: Int) : this(message) {
        this.couponId = couponId
        this.couponName = couponName ?: ""
        this.couponVal = couponVal
        this.discount = discount
        this.type = type
        this.pos = pos
    }
}
