/*
 * Shows page-load progress in a horizontal bar laid over the top of the web content. The view
 * installs its own WebChromeClient on the superclass and overrides setWebChromeClient to only
 * store the caller's client, so the internal client always stays in place. That internal client
 * moves the bar, then forwards progress and title to the stored client, if there is one.
 */
package com.dalvanix.app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/**
 * WebView with a thin loading bar along its top edge.
 */
class ProgressWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var chromeClient: WebChromeClient? = null

    init {
        progressBar.max = 100
        progressBar.progressDrawable = ClipDrawable(ColorDrawable(Color.parseColor("#FF5A00")), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        // 3 dp in pixels, truncated: at density 2.75 this is 8 px. WebView lays its children out
        // with AbsoluteLayout parameters, here at x 0, y 0.
        val height = (3 * resources.displayMetrics.density).toInt()
        addView(progressBar, AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0))
        super.setWebChromeClient(ProgressChromeClient())
    }

    /**
     * The caller's client gets the title and progress; the bar is kept in step here.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        chromeClient = client
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar.progress = newProgress
            // The bar hides at 100 and shows again when a later load reports less.
            progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            chromeClient?.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            chromeClient?.onReceivedTitle(view, title)
        }
    }
}
