/*
 * Mutable holder for one chosen product line: quantity, unit price, freight and text fields that
 * all default to empty strings.
 */
package com.dalvanix.app.bean

class SelectProduct {
    var count: Int = 0
    var freight: Double = 0.0
    var price: Double = 0.0
    var productId = ""
    var shopcardId = ""
    var comboId = ""
    var name = ""
    var pic = ""
    var color = ""
    var size = ""
    var comboName = ""
}
