/*
 * Shows the four guide images as a full-screen, swipeable sequence and offers an enter button only
 * on the last one. The pager adapter builds one ImageView per page from imgs, and the page-change
 * listener shows or hides the button. Tapping the button starts MainActivity and finishes this
 * screen, so pressing back does not return to the guide.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.dalvanix.app.R
import com.dalvanix.app.globle.AppManager
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    private var misScrolled = false
    private val imgs = intArrayOf(
        R.mipmap.guide01, R.mipmap.guide02,
        R.mipmap.guide03, R.mipmap.guide04
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AppManager.getAppManager().addActivity(this)
        viewPager.adapter = MyPagerAdapter()
        viewPager.setOnPageChangeListener(this)
        btn_into.setOnClickListener(this)
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(pos: Int) {
        // With four images the last index is 3, so only pos 3 shows the button. Moving back to any
        // earlier page hides it again.
        if (pos == imgs.size - 1) {
            // 最后一页
            btn_into.visibility = View.VISIBLE
        } else {
            btn_into.visibility = View.INVISIBLE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }


    inner class MyPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return imgs.size
        }

        override fun isViewFromObject(v: View, obj: Any): Boolean {
            // instantiateItem returns the ImageView itself as the page key, so comparing by
            // identity is enough.
            return v === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val iv = ImageView(this@GuideActivity)
            iv.scaleType = ImageView.ScaleType.FIT_XY
            iv.setImageResource(imgs[position])
            // The view must be added to the container here, because the pager does not add it by
            // itself.
            container.addView(iv)
            return iv
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the same view that instantiateItem added, so only pages near the current one
            // stay attached.
            container.removeView(obj as View)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_into -> {
                startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                finish()
            }
        }
    }
}
