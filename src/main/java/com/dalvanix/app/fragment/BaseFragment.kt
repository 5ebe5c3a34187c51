/*
 * Base for fragments that inflate a layout chosen by the subclass, then run the subclass setup in
 * a fixed order: initView on the created view, then initData. It keeps the attached context, posts
 * events through the default EventBus, and gives empty defaults for HTTP, permission and click
 * callbacks, so subclasses override only what they need. Helper methods start activities with
 * optional extras.
 */
package com.dalvanix.app.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.http.HttpCallback

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks, View.OnClickListener, HttpCallback {

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView(view: View, savedInstanceState: Bundle?)

    protected abstract fun initData()

    private var mContext: Context? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the fragment manager; the container only
        // supplies layout parameters.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initData, so data loading can rely on views that are already bound.
        initView(view, savedInstanceState)
        initData()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The context is stored on attach and kept after detach, since onDetach does not clear it.
        mContext = context
    }

    /**
     * Throws NullPointerException when the fragment has no view, such as before onCreateView or
     * after its view is destroyed.
     */
    fun requireView(): View = view!!

    protected fun sendMessage(event: MessageEvent) {
        EventBus.getDefault().post(event)
    }

    override fun onSuccess(result: String, whereRequest: String) {

    }

    override fun onError(errorMsg: String, whereRequest: String) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    override fun onClick(v: View) {

    }


    /**
     * 启动指定的 Activity
     */
    fun startActivity(clz: Class<*>) {
        startActivity(clz, null)
    }

    /**
     * 启动指定的 Activity，可附带 Bundle 参数
     */
    fun startActivity(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        // The host activity is the context for this explicit intent.
        intent.setClass(activity, clz)
        // With a null bundle, the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle)
        }

        startActivity(intent)
    }


    /**
     * Called when the fragment is no longer in use.  This is called
     * after [onStop] and before [onDetach].
     */
    override fun onDestroy() {
        super.onDestroy()
    }

}
