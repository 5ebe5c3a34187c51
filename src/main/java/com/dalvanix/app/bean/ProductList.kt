/*
 * Product summary holding an id, name, double price, image URL and a sale field that defaults to
 * 1.
 */
package com.dalvanix.app.bean

class ProductList {
    var id :String = ""
    var name = ""
    var price :Double = 0.0
    var imgUrl = ""
    var sale = 1
}
