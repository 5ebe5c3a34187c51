/*
 * The download id ties the three steps together. downloadApk enqueues the request and stores the
 * id. The receiver hears every completed download but acts only when the id matches the stored
 * one. removeFile deletes that download and resets the id to -1. registerBroadcast must run before
 * the download finishes, or the installer is never opened.
 */
package com.dalvanix.app.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment

/**
 * Downloads the update APK through the system DownloadManager and opens the installer when it is
 * done. The id is kept in SystemParams so the next start can remove the old file.
 */
object DownloadApk {
    private const val APK_TYPE = "application/vnd.android.package-archive"
    /**
     * Keeps the receiver from being registered twice on the application context.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Both a broadcast without an id and an empty store give -1, so the first check stops
            // that pair from matching.
            if (id == -1L || id != SystemParams.downloadId) return
            // DownloadManager returns null unless the download succeeded, and then nothing is
            // opened.
            val uri = manager(context).getUriForDownloadedFile(id) ?: return
            val install = Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(install)
        }
    }

    fun registerBroadcast(context: Context) {
        if (registered) return
        context.applicationContext.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        registered = true
    }

    /** Removes the previously downloaded APK, if any. */
    fun removeFile(context: Context) {
        val id = SystemParams.downloadId
        if (id == -1L) return
        manager(context).remove(id)
        SystemParams.downloadId = -1L
    }

    fun downloadApk(context: Context, url: String, title: String, description: String) {
        val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDescription(description)
                .setMimeType(APK_TYPE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk")
        SystemParams.downloadId = manager(context).enqueue(request)
    }

    private fun manager(context: Context) = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
}
