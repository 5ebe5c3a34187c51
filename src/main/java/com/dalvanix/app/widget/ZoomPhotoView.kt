/*
 * Shows a list of picture URLs full screen in a dialog fragment, one page each, with a
 * "position/total" counter at the bottom. The Builder packs text size, background colour, text
 * colour and start page into the fragment's arguments. addImages adds the URL list to that same
 * Bundle, so it must be called after build() and before the view is created. Each page is a
 * ZoomImageView loaded through Glide; tapping it dismisses the dialog, and pinching zooms it.
 */
package com.dalvanix.app.widget

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * Full-screen picture viewer: swipe between pictures, pinch to zoom, tap to close.
 */
class ZoomPhotoView : DialogFragment() {

    companion object {
        /**
         * Starts a Builder with the counter's text size. The colours and start page stay 0, a
         * fully transparent colour and the first page, unless they are set.
         */
        fun size(textSize: Float): Builder {
            return Builder().also { it.textSize = textSize }
        }
    }

    class Builder {
        internal var textSize = 12f
        private var bacColor = 0
        private var color = 0
        private var current = 0

        fun bacColor(color: Int): Builder {
            bacColor = color
            return this
        }

        fun color(color: Int): Builder {
            this.color = color
            return this
        }

        fun current(index: Int): Builder {
            current = index
            return this
        }

        /**
         * Keeping the settings in arguments rather than in fields lets them survive the fragment
         * being recreated; onCreateView reads them back by the same keys.
         */
        fun build(): ZoomPhotoView {
            val view = ZoomPhotoView()
            view.arguments = Bundle().apply {
                putFloat("size", textSize)
                putInt("bacColor", bacColor)
                putInt("color", color)
                putInt("current", current)
            }
            return view
        }
    }

    /**
     * Throws if arguments is null, as for an instance not made by build(); the list goes into the
     * same Bundle that the view reads.
     */
    fun addImages(images: ArrayList<String>) {
        arguments!!.putStringArrayList("images", images)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frameless full-screen theme is set in onCreate because the dialog is built from the
        // style after this point.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments!!
        val images = args.getStringArrayList("images") ?: ArrayList()
        val root = FrameLayout(inflater.context)
        root.setBackgroundColor(args.getInt("bacColor"))
        val pager = ViewPager(inflater.context)
        root.addView(pager, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val indicator = TextView(inflater.context)
        indicator.setTextColor(args.getInt("color"))
        indicator.textSize = args.getFloat("size")
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        params.bottomMargin = (24 * resources.displayMetrics.density).toInt()
        root.addView(indicator, params)

        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return images.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ZoomImageView(container.context)
                imageView.setOnClickListener { dismiss() }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Glide.with(imageView).load(images[position]).into(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator.text = "${position + 1}/${images.size}"
            }
        })
        // The counter is also set here because onPageSelected fires only when the page changes, so
        // starting at 0 gives no callback. With current 2 of 5 images, it reads 3/5.
        val current = args.getInt("current")
        pager.currentItem = current
        indicator.text = "${current + 1}/${images.size}"
        return root
    }

    /**
     * A picture that pinch gestures scale between 1x and 4x around the fingers.
     */
    private class ZoomImageView(context: Context) : ImageView(context) {
        private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(d: ScaleGestureDetector): Boolean {
                // The pivot moves to the fingers only while the picture is at 1x. While zoomed it
                // stays put, so a new pinch doesn't make the scaled picture jump.
                if (scaleX == 1f) {
                    pivotX = d.focusX
                    pivotY = d.focusY
                }
                return true
            }

            override fun onScale(d: ScaleGestureDetector): Boolean {
                // Scales from the current scale and clamps to 1..4: at 3.5 with a factor of 1.5,
                // the product 5.25 becomes 4.
                val scale = Math.max(1f, Math.min(4f, scaleX * d.scaleFactor))
                scaleX = scale
                scaleY = scale
                return true
            }
        })

        init {
            scaleType = ScaleType.FIT_CENTER
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            detector.onTouchEvent(event)
            // With a second finger down or a scale running, the parent ViewPager is told not to
            // intercept, so the pinch is not taken as a swipe, and the event is consumed. A
            // single-finger touch goes to ImageView's own handling, which delivers the tap that
            // dismisses.
            if (event.pointerCount > 1 || detector.isInProgress) {
                parent.requestDisallowInterceptTouchEvent(true)
                return true
            }
            return super.onTouchEvent(event)
        }
    }
}
