/*
 * All three fields default to zero until a reply fills them.
 */
package com.dalvanix.app.bean

/**
 * One points record; createDate is epoch ms, acquisitionType 1 = purchase, 2 = sign-in.
 */
class ScoreList {
    var createDate: Long = 0
    var integral = 0
    var acquisitionType = 0
}
