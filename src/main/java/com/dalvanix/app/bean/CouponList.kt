/*
 * Coupon record with its money values as doubles and four Long dates that all default to the same
 * fixed number. Its isValid field defaults to 1.
 */
package com.dalvanix.app.bean

class CouponList {
    var id :String = ""
    var money :Double = 0.0
    var couponVal:Double = 0.0
    var couponsName = ""
    var couponsNum = ""
    var startDate :Long = 12345679897
    var endDate :Long = 12345679897
    var startIssueDate:Long = 12345679897
    var endIssueDate :Long = 12345679897
    var couponCode = ""
    var instruction = ""
    var isValid = 1
}
