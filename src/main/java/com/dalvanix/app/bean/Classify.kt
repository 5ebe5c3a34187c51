/*
 * Top tier of a three-level classification tree; its children are Classify2 nodes held in a
 * nullable list.
 */
package com.dalvanix.app.bean

class Classify {
    var id = ""
    var nameCH = ""
    var classify: List<Classify2>? = null
}
