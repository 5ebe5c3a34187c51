/*
 * Mutable address record holding province and city with their ids, plus street, phone, zip code,
 * consignee and a state defaulting to 1.
 */
package com.dalvanix.app.bean

class AddressList {
    var id = ""
    var province  = ""
    var provinceId  = ""
    var city  = ""
    var cityId  = ""
    var street  = ""
    var phone  = ""
    var zipCode = ""
    var consignee  = ""
    var state = 1
}
