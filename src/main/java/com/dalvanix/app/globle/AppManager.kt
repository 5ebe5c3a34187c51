/*
 * addActivity first drops cleared references and any earlier entry for the same activity, so the
 * list holds each live activity once. finishAllActivity finishes those that are not already
 * finishing and then empties the list.
 */
package com.dalvanix.app.globle

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Activity stack; entries are weak because nothing removes an activity when it is destroyed.
 */
object AppManager {
    private val activities = ArrayList<WeakReference<Activity>>()

    fun getAppManager() = this

    fun addActivity(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    fun finishAllActivity() {
        for (ref in activities) {
            ref.get()?.let { if (!it.isFinishing) it.finish() }
        }
        activities.clear()
    }
}
