/*
 * A plain city entry with an id and a display name, both empty by default.
 */
package com.dalvanix.app.bean

class CityList {
    var id = ""
    var name = ""
}
