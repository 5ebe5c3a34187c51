/*
 * Shows a shopping cart grouped by store in an expandable list. Each group row holds a store name
 * and a checkbox, and each child row holds one item with its image, prices, quantity, size and
 * checkbox. Checkbox clicks write isChoosed straight into the list entries, then report the change
 * through CheckInterface. Quantity and delete clicks go only to ModifyCountInterface, which must
 * change the data itself. Both listeners must be set through their setters before any row is
 * clicked, because every click handler dereferences them with !!.
 */
package com.dalvanix.app.adapter

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.app.AlertDialog
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalvanix.app.R
import com.dalvanix.app.bean.ShopCartList
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.utils.FormatUtils
import com.dalvanix.app.utils.GlideUtils

/**
 * A null list gives zero groups, so the list view never asks for a position and the !! lookups
 * below are only reached when list is non-null.
 */
class ShopcartAdapter(internal val mcontext: Context, private val list: List<ShopCartList.ListBean>?) : BaseExpandableListAdapter() {
    /**
     * Null until setModifyCountInterface is called, and used by the plus, minus and delete buttons
     * of every child row.
     */
    private var modifyCountInterface: ModifyCountInterface? = null
    /**
     * Null until setCheckInterface is called, and used by both the store and item checkboxes.
     */
    private var checkInterface: CheckInterface? = null

    override fun getGroup(groupPosition: Int): Any {
        return list!![groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return list!![groupPosition].shoppingCartList[childPosition]
    }

    /**
     * Ids are plain positions and hasStableIds is false, so after an item or store is removed the
     * same id points to a different entry.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupCount(): Int {
        return list?.size ?: 0
    }

    /**
     * A store whose item list is null shows as a group with no children rather than failing.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return list!![groupPosition].shoppingCartList?.size ?: 0
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val holder: ChildViewHolder
        // Rows are inflated once and then reused; the holder kept in the tag saves repeating
        // findViewById on each bind.
        if (null == convertView) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_shopcat_product, parent, false)
            holder = ChildViewHolder(convertView)
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as ChildViewHolder
        }

        val child = list!![groupPosition].shoppingCartList[childPosition]
        // Only a non-null entry is bound.
        if (child != null) {
            //商品图片
            GlideUtils.loadCommonPic(mcontext, HttpApi.IMAGE_URL + child.pic, R.mipmap.place_holder, holder.goods_image)
            //商品名字
            holder.goods_name!!.setText(child.goodsTitle)
            //商品价格
            holder.goods_price!!.setText("￥" + FormatUtils.formatDouble2(child.price))
            //商品原价
            val paint: TextPaint = holder.oldPrice!!.getPaint()
            // Strikes through the original price so it reads as the crossed-out price next to the
            // current one.
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            holder.oldPrice!!.setText("￥" + FormatUtils.formatDouble2(child.originalPrice))
            //商品购买数量
            holder.goods_Num!!.setText(child.goodsNumber.toString())
            //商品尺寸
            holder.goods_size!!.setText(child.colour + " , " + child.size)
            //单个子商品的checkbox
            holder.single_checkBox!!.setChecked(child.isChoosed)

            // Listeners are set again on every bind, so a reused row's handlers capture this row's
            // positions and entry, not those of the row it showed before.
            holder.single_checkBox!!.setOnClickListener {
                //子商品的点击事件
                child.isChoosed = (it as CheckBox).isChecked
                // The entry is updated before the listener is called, so checkChild already sees
                // the new isChoosed value when it recomputes totals or the store checkbox.
                holder.single_checkBox!!.setChecked(it.isChecked)
                checkInterface!!.checkChild(groupPosition, childPosition, it.isChecked)
            }

            // The quantity TextView is passed so the listener can write the new count into it, and
            // the checkbox state is read at click time, not bind time.
            holder.increase_goods_Num!!.setOnClickListener { modifyCountInterface!!.doIncrease(groupPosition, childPosition, holder.goods_Num, holder.single_checkBox!!.isChecked) }

            holder.reduce_goodsNum!!.setOnClickListener { modifyCountInterface!!.doDecrease(groupPosition, childPosition, holder.goods_Num, holder.single_checkBox!!.isChecked) }

            // Deletion happens only after the user confirms, and childDelete gets the positions
            // captured when this row was last bound.
            holder.del_goods!!.setOnClickListener {
                val dialog = AlertDialog.Builder(mcontext)
                        .setMessage(mcontext.getString(R.string.sure_to_delete))
                        .setNegativeButton(mcontext.getString(R.string.cancel), null)
                        .setPositiveButton(mcontext.getString(R.string.sure)) { dialog, which -> modifyCountInterface!!.childDelete(groupPosition, childPosition) }
                        .create()
                dialog.show()
                // The dialog's buttons can only be fetched after show(), so the colors are set
                // afterwards.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mcontext.getResources().getColor(R.color.red2))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }
        }
        // Non-null here, since it was either passed in or inflated above.
        return convertView!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        val groupHolder: GroupViewHolder
        if (null == convertView) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_shopcat_group, parent, false)
            groupHolder = GroupViewHolder(convertView)
            convertView.setTag(groupHolder)
        } else {
            groupHolder = convertView.getTag() as GroupViewHolder
        }
        // The first store hides its border, so a separator only appears between stores and never
        // above the first one.
        if (groupPosition == 0) {
            groupHolder.border!!.visibility = View.GONE
        } else {
            groupHolder.border!!.visibility = View.VISIBLE
        }
        val group = list!![groupPosition]
        groupHolder.store_name!!.setText(group.name)
        // Clicking writes the store's new state into the entry, then passes it to checkGroup,
        // which is left to update the store's items.
        groupHolder.store_checkBox!!.setOnClickListener {
            group.isChoosed = (it as CheckBox).isChecked
            checkInterface!!.checkGroup(groupPosition, it.isChecked)
        }
        // setChecked does not fire the OnClickListener, so restoring the saved state here never
        // reports back to checkInterface.
        groupHolder.store_checkBox!!.setChecked(group.isChoosed)
        return convertView!!
    }

    fun setCheckInterface(checkInterface: CheckInterface) {
        this.checkInterface = checkInterface
    }

    fun setModifyCountInterface(modifyCountInterface: ModifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface
    }

    /**
     * Holds the child row's views, looked up once when the row is inflated; any id missing from
     * the layout stays null and fails at its !! during binding.
     */
    class ChildViewHolder(view: View) {
        var single_checkBox: CheckBox? = null    //单个子商品的CheckBox
        var goods_image: ImageView? = null        //商品的图片
        var goods_name: TextView? = null        //商品的名称规格
        var goods_size: TextView? = null            //商品尺寸
        var goods_price: TextView? = null       //商品单价
        var oldPrice: TextView? = null    //商品原价
        var goods_data: LinearLayout? = null            //产品规格、尺寸、数量、删除布局
        var reduce_goodsNum: TextView? = null     //商品数量减少
        var goods_Num: TextView? = null           //商品加入的数量
        var increase_goods_Num: TextView? = null  //商品数量增加
        var del_goods: ImageView? = null          //删除商品

        init {
            single_checkBox = view.findViewById(R.id.single_checkBox) as CheckBox?
            goods_image = view.findViewById(R.id.goods_image) as ImageView?
            goods_name = view.findViewById(R.id.goods_name) as TextView?
            goods_size = view.findViewById(R.id.goods_size) as TextView?
            goods_price = view.findViewById(R.id.goods_price) as TextView?
            oldPrice = view.findViewById(R.id.oldPrice) as TextView?
            goods_data = view.findViewById(R.id.goods_data) as LinearLayout?
            reduce_goodsNum = view.findViewById(R.id.reduce_goodsNum) as TextView?
            goods_Num = view.findViewById(R.id.goods_Num) as TextView?
            increase_goods_Num = view.findViewById(R.id.increase_goods_Num) as TextView?
            del_goods = view.findViewById(R.id.del_goods) as ImageView?
        }
    }

    /**
     * Holds the group row's views; border is the separator toggled in getGroupView.
     */
    class GroupViewHolder(view: View) {
        var store_checkBox: CheckBox? = null     //商铺的CheckBox
        var store_name: TextView? = null  //商铺名称
        var border: View? = null                       //边界

        init {
            store_checkBox = view.findViewById(R.id.store_checkBox) as CheckBox?
            store_name = view.findViewById(R.id.store_name) as TextView?
            border = view.findViewById(R.id.border)
        }
    }

    /**
     * 复选框接口
     */
    interface CheckInterface {
        /**
         * 组选框状态改变触发的事件
         *
         * @param groupPosition 元素位置
         * @param isChecked     元素选中与否
         */
        fun checkGroup(groupPosition: Int, isChecked: Boolean)

        /**
         * 子选框状态改变时触发的事件
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param isChecked     子元素选中与否
         */
        fun checkChild(groupPosition: Int, childPosition: Int, isChecked: Boolean)
    }


    /**
     * 改变商品数量的接口
     */
    interface ModifyCountInterface {

        /**
         * 增加操作
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked     子元素选中与否
         */
        fun doIncrease(groupPosition: Int, childPosition: Int, showCountView: View?, isChecked: Boolean)

        /**
         * 删减操作
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked     子元素选中与否
         */
        fun doDecrease(groupPosition: Int, childPosition: Int, showCountView: View?, isChecked: Boolean)

        /**
         * 删除子item
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         */
        fun childDelete(groupPosition: Int, childPosition: Int)

        fun doUpdate(groupPosition: Int, childPosition: Int, showCountView: View, isChecked: Boolean)
    }
}
