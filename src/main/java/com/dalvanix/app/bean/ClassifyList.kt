/*
 * Models the category reply: top-level entries with a name and picture hold named groups, and the
 * leaf entries of those groups carry the id, name and picture. Every field starts as an empty
 * string or an empty list.
 */
package com.dalvanix.app.bean

/**
 * Three-level category tree; code is compared as a string.
 */
class ClassifyList {
    var code = ""
    var msg = ""
    var list: List<ListBean> = ArrayList()

    class ListBean {
        var name = ""
        var pic = ""
        var classificationList: List<ClassificationListBeanX> = ArrayList()

        class ClassificationListBeanX {
            var name = ""
            var classificationList: List<ClassificationListBean> = ArrayList()

            class ClassificationListBean {
                var id = ""
                var name = ""
                var pic = ""
            }
        }
    }
}
