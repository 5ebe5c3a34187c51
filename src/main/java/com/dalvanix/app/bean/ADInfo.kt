/*
 * Mutable ADInfo record with a resource id, id, address and image path, all defaulting to zero or
 * empty.
 */
package com.dalvanix.app.bean

class ADInfo {
    var resID = 0
    var id = ""
    var address = ""
    var imgpath = ""
}
