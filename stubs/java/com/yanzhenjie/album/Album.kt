// Stand-in for the Album 1.x picture picker (only 2.x, with another API, is served): picks through the system picker.
package com.yanzhenjie.album

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.provider.MediaStore

object Album {
    private var resolver: ContentResolver? = null

    fun album(activity: Activity) = Builder(activity)

    /** The file paths of the pictures picked, read from the picker's result. */
    fun parseResult(data: Intent?): ArrayList<String> {
        val list = ArrayList<String>()
        val uri = data?.data ?: return list
        if (uri.scheme == "content") {
            resolver?.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) list.add(it.getString(0))
            }
        } else {
            uri.path?.let { list.add(it) }
        }
        return list
    }

    class Builder(private val activity: Activity) {
        private var requestCode = 0

        fun requestCode(code: Int) = apply { requestCode = code }
        /**
         * These five options are ignored: the system picker takes one picture and offers no
         * camera, while Album's own picker applies them all.
         */
        fun toolBarColor(color: Int) = this
        fun statusBarColor(color: Int) = this
        fun selectCount(count: Int) = this
        fun columnCount(count: Int) = this
        fun camera(camera: Boolean) = this

        fun start() {
            resolver = activity.contentResolver
            activity.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode)
        }
    }
}
