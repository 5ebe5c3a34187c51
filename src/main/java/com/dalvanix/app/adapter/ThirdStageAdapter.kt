/*
 * Binds a list of third-level classification entries to list rows, each showing the entry's name
 * and an image fetched from HttpApi.IMAGE_URL plus the entry's pic. Inflated rows keep a
 * MyViewHolder in their tag so recycled rows reuse the cached views. Tapping a row opens
 * ClassifyAllProductActivity with that entry's id.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.activity.ClassifyAllProductActivity
import com.dalvanix.app.bean.ClassifyList
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.GlideUtils

class ThirdStageAdapter(
    private val context: Context,
    private val mData: List<ClassifyList.ListBean.ClassificationListBeanX.ClassificationListBean>
) : BaseAdapter() {

    private var mListener: OnItemClickListener? = null
    private var type = 0

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A null convertView means a fresh row is inflated and its views are looked up once. Otherwise
     * the holder is read back from the tag, which works because every row passed back here was
     * inflated by the first branch.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: MyViewHolder
        val view: View
        if (convertView == null) {
            holder = MyViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_leval_3, parent, false)
            holder.text_name2 = view.findViewById(R.id.text_name2)
            holder.image_logo = view.findViewById(R.id.image_logo)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as MyViewHolder
        }

        // The text and image are rebound on every call, so a recycled row never shows data left
        // over from the entry it displayed before.
        holder.text_name2!!.text = mData[position].name
        // The image address is IMAGE_URL with pic appended directly and no separator added, so pic
        // must already be a path that fits after that prefix.
        GlideUtils.loadCommonPic(context, HttpApi.IMAGE_URL + mData[position].pic, R.mipmap.place_holder,holder.image_logo)

        // The click handler is set again on every bind, replacing the one on a recycled row, so
        // the captured position always matches the entry shown now.
        view.setOnClickListener {
            val intent = Intent(context, ClassifyAllProductActivity::class.java)
            val bundle = Bundle()
            // The entry id goes under the key "type", with the integer 2 under "flag".
            bundle.putString("type", mData[position].id)
            bundle.putInt("flag", 2)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
        return view
    }

    inner class MyViewHolder {
        var text_name2: TextView? = null
        var image_logo: ImageView? = null
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

}
