/*
 * Each DataBean is one tracking step, with its time and its status text.
 */
package com.dalvanix.app.bean

/**
 * Courier tracking reply; message is "ok" on success.
 */
class Logistics {
    var message = ""
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var time = ""
        var context = ""
    }
}
