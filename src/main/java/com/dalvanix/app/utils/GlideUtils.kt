/*
 * Every load goes through glide, which returns null for a null context or a finishing or destroyed
 * activity. The chained ?. calls then drop the request instead of starting Glide on a dead screen.
 * The same drawable serves as both placeholder and error image, and circle loads use the default
 * avatar.
 */
package com.dalvanix.app.utils

import android.app.Activity
import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dalvanix.app.R

/**
 * Glide loads; callers give full URLs. A null context or view, or a dead activity, loads nothing.
 */
object GlideUtils {

    fun loadCommonPic(context: Context?, url: String?, imageView: ImageView?) {
        loadCommonPic(context, url, R.mipmap.place_holder, imageView)
    }

    fun loadCommonPic(context: Context?, url: String?, @DrawableRes placeholder: Int, imageView: ImageView?) {
        if (imageView != null) glide(context)?.load(url)?.placeholder(placeholder)?.error(placeholder)?.into(imageView)
    }

    fun loadCommonPic(context: Context?, @DrawableRes resId: Int, @DrawableRes placeholder: Int, imageView: ImageView?) {
        if (imageView != null) glide(context)?.load(resId)?.placeholder(placeholder)?.error(placeholder)?.into(imageView)
    }

    fun loadCirclePic(context: Context?, url: String?, imageView: ImageView?) {
        if (imageView != null) glide(context)?.load(url)?.placeholder(R.mipmap.default_avatar)
                ?.error(R.mipmap.default_avatar)?.circleCrop()?.into(imageView)
    }

    fun clearImageAllCache(context: Context) {
        val glide = Glide.get(context.applicationContext)
        glide.clearMemory()
        // Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
        // the calls are split.
        Thread { glide.clearDiskCache() }.start()
    }

    private fun glide(context: Context?): RequestManager? {
        if (context == null || context is Activity && (context.isFinishing || context.isDestroyed)) return null
        return Glide.with(context)
    }
}
