/*
 * Coupon record that keeps its amounts as decimal strings and its issue dates as Long values, plus
 * an isChecked flag that starts false.
 */
package com.dalvanix.app.bean

class AvailableCoupon {
    var id = "0"
    var reward = 0
    var rewardContextDiscount = "0.0"
    var couponVal = "0.0"
    var rewardContext = "0.0"
    var instruction = ""
    var endIssueDate :Long= 0
    var startIssueDate:Long = 0
    var couponsName:String? = null
    var isChecked = false
}
