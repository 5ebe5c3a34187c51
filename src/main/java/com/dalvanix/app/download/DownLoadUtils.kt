/*
 * Guards APK downloads on devices where the system download provider is turned off. canDownload
 * asks the package manager for the provider's enabled state. If it is off, the caller can send the
 * user to its settings page with skipToDownloadManager. getInstance keeps one instance bound to
 * the application context.
 */
package com.dalvanix.app.download

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

/**
 * Checks and opens the system download manager (com.android.providers.downloads).
 */
class DownLoadUtils private constructor(private val context: Context) {

    companion object {
        private const val PROVIDER = "com.android.providers.downloads"
        private var instance: DownLoadUtils? = null

        fun getInstance(context: Context): DownLoadUtils {
            // Storing the application context keeps the singleton from holding on to an activity.
            if (instance == null) instance = DownLoadUtils(context.applicationContext)
            return instance!!
        }
    }

    /** False when the download manager is disabled or absent. */
    fun canDownload(): Boolean {
        return try {
            val state = context.packageManager.getApplicationEnabledSetting(PROVIDER)
            state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /** Opens the download manager's settings page, where the user can enable it. */
    fun skipToDownloadManager() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$PROVIDER"))
        // This flag is needed because the stored context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
