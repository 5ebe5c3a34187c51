/*
 * Rolling-image record whose fields, including the picture path, link address and goods ids, are
 * all strings defaulting to empty.
 */
package com.dalvanix.app.bean

class RollImg {
    var id = ""
    var shopRoastingPic = ""
    var title = ""
    var goodsId = ""
    var linkAddress = ""
    var picInx = ""
    var described = ""
    var goodsIds = ""
    var sort = ""
}
