/*
 * Keeps in-memory state shared between screens, such as the chosen product combo, prices, stock,
 * shop and order identifiers, and the selected cart entries. App.getTempData keeps one instance
 * per process, so these values are never persisted and are lost when the process ends.
 */
package com.dalvanix.app.globle

import com.dalvanix.app.bean.ProductDetail
import com.dalvanix.app.bean.SelectShop

import java.util.ArrayList

class AppTempData {

    var commodityComboList = ArrayList<ProductDetail.CommboBean.CommodityComboListBean>()
    var price: Double = 0.0
    var productPrice: Double = 0.0
    var comboStock: Int = 0
    var comboId: String = ""
    var shopName: String = ""
    var productName: String = ""
    var reason: String = ""
    var couponId: String = ""
    var regUserId: String = ""
    var issend: Int = 1
    var color: String = ""
    var size: String = ""
    var shopId: String = ""

    var productTitle: String = ""
    var productInfo: String = ""
    var productUrl: String = ""
    var productPic: String = ""
    var orderNo: String = ""

    var shopcartList = ArrayList<SelectShop>()
    var shopcartPos: Int = 0
}
