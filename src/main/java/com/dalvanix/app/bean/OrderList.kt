/*
 * A flat summary of one order as shown in a list, with every field at an empty or zero default.
 */
package com.dalvanix.app.bean

/**
 * One order row; picInx holds comma-separated relative picture paths.
 */
class OrderList {
    var recordNum = ""
    var shopName = ""
    var goodsName = ""
    var picInx = ""
    var state = 0
    var totalPrice = 0.0
    var recordCount = 0
}
