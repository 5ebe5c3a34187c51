/*
 * Mutable user profile holder: nullable text fields for identity, contact and account details,
 * plus numeric counters and state flags that default to zero.
 */
package com.dalvanix.app.bean

class UserInfo {
    var id: String? = null
    var isIsNewRecord: Boolean = false
    var firstName: String? = null
    var lastName: String? = null
    var nickname: String? = null
    var userPassword: String? = null
    var email: String? = null
    var sex: Int = 0
    var integral: Int = 0
    var virtualCoin: Double = 0.0
    var typeUser: String? = null
    var photo: String? = null
    var paymentAccount: String? = null
    var state: Int = 0
    var phone: String? = null
    var merchantState: Int = 0
    var brokerState: Int = 0
    var birthday: String? = null
    var followNum: Int = 0
    var praiseNum: Int = 0
    var shopId: String? = null
    var createDate: String? = null
    /**
     * Unlike the other text fields, integralLevel defaults to an empty string rather than null.
     */
    var integralLevel = ""
    var merchantsAuthentication: String? = null
}
