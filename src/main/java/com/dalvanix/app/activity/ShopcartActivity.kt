/*
 * Shows a shopping-cart screen that hosts ThirdFragment2 in fragment_container, under a title bar
 * whose back arrow finishes the activity. initView registers the activity with AppManager and
 * colours the status bar, then initViews sets up the title bar and adds the fragment only when the
 * container is empty.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View

import com.dalvanix.app.R
import com.dalvanix.app.fragment.ThirdFragment2
import com.dalvanix.app.globle.AppManager
import com.dalvanix.app.utils.StatusBarUtils

import kotlinx.android.synthetic.main.activity_shopcart.*

class ShopcartActivity:BaseActivity(),View.OnClickListener {
    override fun initView(savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(this)
        StatusBarUtils.setColorNoTranslucent(this, resources.getColor(R.color.white))
        initViews()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_left
            -> finish()
        }
    }

    private fun initViews(){
        iv_left.setVisibility(View.VISIBLE)
        iv_left.setImageResource(R.mipmap.left_arrow_g)
        iv_left.setOnClickListener(this)
        tv_center.text="购物车"

        val manager=supportFragmentManager
        // A recreated screen gets its cart fragment back from the manager and adds no second one.
        if (manager.findFragmentById(R.id.fragment_container) != null) return
        val transaction = manager.beginTransaction()
        val fragment = ThirdFragment2()
        // Calling show() after add only marks the new fragment visible. commit schedules the
        // transaction rather than running it at once.
        transaction.add(R.id.fragment_container, fragment)
                .show(fragment)
                .commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shopcart
    }

    override fun initData() {

    }
}
