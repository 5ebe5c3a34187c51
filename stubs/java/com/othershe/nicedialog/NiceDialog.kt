// Stand-in for NiceDialog (com.othershe:NiceDialog): a DialogFragment that inflates a layout and hands its views to a listener.
package com.othershe.nicedialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ViewHolder(val convertView: View)

open class BaseNiceDialog : DialogFragment() {
    private var layoutId = 0
    private var convertListener: ViewConvertListener? = null
    private var margin = 0
    private var outCancel = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        convertListener?.convertView(ViewHolder(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog.setCanceledOnTouchOutside(outCancel)
        val metrics = resources.displayMetrics
        val width = metrics.widthPixels - (2 * margin * metrics.density).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setLayoutId(layoutId: Int): BaseNiceDialog {
        this.layoutId = layoutId
        return this
    }

    fun setConvertListener(listener: ViewConvertListener): BaseNiceDialog {
        convertListener = listener
        return this
    }

    /** Left and right distance to the screen edges, in dp. */
    fun setMargin(margin: Int): BaseNiceDialog {
        this.margin = margin
        return this
    }

    /** Whether a touch outside the dialog closes it. */
    fun setOutCancel(outCancel: Boolean): BaseNiceDialog {
        this.outCancel = outCancel
        return this
    }

    fun show(manager: FragmentManager): BaseNiceDialog {
        show(manager, javaClass.name)
        return this
    }
}

class NiceDialog : BaseNiceDialog() {
    companion object {
        @JvmStatic
        fun init() = NiceDialog()
    }
}
