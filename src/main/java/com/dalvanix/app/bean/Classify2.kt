/*
 * Middle tier of the Classify tree, holding its Classify3 children in a nullable list.
 */
package com.dalvanix.app.bean

class Classify2 {
    var id = ""
    var nameCH = ""
    var classify: List<Classify3>? = null
}
