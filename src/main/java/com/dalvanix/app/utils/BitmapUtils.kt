/*
 * Works in place: the only output is the rewritten file at the given path, and nothing is
 * returned.
 */
package com.dalvanix.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File

object BitmapUtils {
    private const val MAX_SIDE = 1280

    /**
     * Scales the picture at path down to at most MAX_SIDE px a side, turned upright by its EXIF
     * orientation, and rewrites it there as JPEG (quality 80) when that is smaller. A file that
     * cannot be read or written is left as it was.
     */
    fun compressLocalImage(path: String) {
        val file = File(path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        // A file without a readable image header gives zero or negative bounds, and the file is
        // left untouched.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return
        var sample = 1
        // The sample doubles until the long side fits. For example, with a 4000 px side, 4000/2 =
        // 2000 is still too large and 4000/4 = 1000 fits, so sample is 4 and the decode is 1000
        // px. The result can end up well under MAX_SIDE.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        var bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return
        val degrees = try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: Exception) {
            0f
        }
        if (degrees != 0f) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // Nothing is written when the JPEG is not smaller, so a well-compressed original keeps its
        // bytes.
        if (out.size() >= file.length()) return
        try {
            file.writeBytes(out.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
