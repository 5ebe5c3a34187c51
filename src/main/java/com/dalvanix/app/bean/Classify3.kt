/*
 * Leaf tier of the Classify tree, holding only an id and nameCH, with no children.
 */
package com.dalvanix.app.bean

class Classify3 {
    var id = ""
    var nameCH = ""
}
