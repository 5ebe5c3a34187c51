// Stand-in for Umeng share's UMWeb and UMImage (com.umeng.socialize.media): a web link to share and its thumbnail.
package com.umeng.socialize.media

import android.content.Context

/**
 * Ignores context, which Umeng's UMImage uses to load the image.
 */
class UMImage(context: Context, val url: String)

class UMWeb(val url: String) {
    @set:JvmName("title")
    var title: String? = null
    @set:JvmName("description")
    var description: String? = null
    private var thumb: UMImage? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    fun setThumb(thumb: UMImage) {
        this.thumb = thumb
    }
}
