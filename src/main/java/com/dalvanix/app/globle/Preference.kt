/*
 * Wraps the default SharedPreferences in String properties for the signed-in user's identifiers
 * and profile fields. Each getter reads its key with a default of "", so a missing value reads
 * back as empty rather than null. Each setter writes through one shared Editor and commits right
 * away. App creates a single instance in onCreate and hands it out through getPref().
 */
package com.dalvanix.app.globle

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Preference(context: Context) {
    var prefs: SharedPreferences? = null
    /**
     * Created once in init and reused by every setter, and each put is committed immediately
     * after.
     */
    var edit: SharedPreferences.Editor

    init {
        // Uses the application context so the preferences never keep a shorter-lived context
        // alive.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        edit = prefs!!.edit()
    }

    /**
     * The non-null default passed to getString is what lets the !! hold when the key has never
     * been written.
     */
    var pid: String
        get() = prefs!!.getString(PID, "")!!
        set(value) {
            // commit() writes synchronously on the calling thread before the setter returns.
            edit.putString(PID, value).commit()
        }

    var cid: String
        get() = prefs!!.getString(CID, "")!!
        set(value) {
            edit.putString(CID, value).commit()
        }

    var email: String
        get() = prefs!!.getString(EMAIL, "")!!
        set(value) {
            edit.putString(EMAIL, value).commit()
        }

    var phone: String
        get() = prefs!!.getString(PHONE, "")!!
        set(value) {
            edit.putString(PHONE, value).commit()
        }

    var shopId: String
        get() = prefs!!.getString(SHOPID, "")!!
        set(value) {
            edit.putString(SHOPID, value).commit()
        }

    var pnickname: String
        get() = prefs!!.getString(PNICKNAME, "")!!
        set(value) {
            edit.putString(PNICKNAME, value).commit()
        }

    var avatar: String
        get() = prefs!!.getString(PAVATAR, "")!!
        set(value) {
            edit.putString(PAVATAR, value).commit()
        }

    var wechatavatar: String
        get() = prefs!!.getString(WECHATAVATAR, "")!!
        set(value) {
            edit.putString(WECHATAVATAR, value).commit()
        }

    var signdate: String
        get() = prefs!!.getString(SIGNDATE, "")!!
        set(value) {
            edit.putString(SIGNDATE, value).commit()
        }

    /**
     * These strings are the on-disk key names, so changing one stops existing saved values from
     * being read.
     */
    companion object {
        private val PID = "userId"
        private val CID = "cid"
        private val EMAIL = "email"
        private val SHOPID = "shopid"
        private val PHONE = "phone"
        private val PNICKNAME = "nickaname"
        private val SIGNDATE = "signdate"
        private val PAVATAR = "avatar"
        private val WECHATAVATAR = "wechatavatar"
    }
}
