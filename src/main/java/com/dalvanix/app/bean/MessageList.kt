/*
 * Mutable message record holding a title, content, a time kept as a string, and an integer count.
 */
package com.dalvanix.app.bean

class MessageList {
    var title : String = ""
    var content : String = ""
    var time :String = ""
    var count :Int = 0
}
