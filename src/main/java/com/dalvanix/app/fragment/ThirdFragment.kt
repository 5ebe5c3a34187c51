/*
 * Shows the user's shopping cart as an expandable list of shop groups and their items, loaded by a
 * server POST into shopcartList, which ShopcartAdapter renders. The adapter calls back into
 * checkGroup, checkChild, doIncrease, doDecrease, childDelete and doUpdate, which change the beans
 * in place, refresh the adapter and then call calulate. calulate recomputes the selected line
 * count and total price, and it stores the selection in App.tempData for the checkout screen.
 * Quantity changes and deletions are also posted to the server, and every response returns through
 * onSuccess, routed by its request key. A successful delete posts REFRESH_SHOPCART, and this same
 * fragment receives it in Event to reload the cart and clear all selection.
 */
package com.dalvanix.app.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.activity.ShoppingActivity
import com.dalvanix.app.adapter.ShopcartAdapter
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.SelectProduct
import com.dalvanix.app.bean.SelectShop
import com.dalvanix.app.bean.ShopCartList
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FitStateUI
import com.dalvanix.app.utils.FormatUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 购物车
 *
 */
class ThirdFragment : BaseFragment(), HttpCallback, ShopcartAdapter.CheckInterface,
    ShopcartAdapter.ModifyCountInterface {


    /**
     * Number of selected cart lines, not units: calulate adds one per chosen bean whatever its
     * goodsNumber. The pay button refuses checkout while this is zero.
     */
    private var mtotalCount: Int = 0// 购买的商品总数量
    /**
     * Sum of price × goodsNumber over the chosen beans. For example, one line at 12.5 × 3 plus one
     * at 4.0 × 1 gives 41.5.
     */
    private var mtotalPrice: Double = 0.0// 购买的商品总价格
    private var adapter: ShopcartAdapter? = null
    /**
     * The adapter is built on this same instance, so changes made here plus notifyDataSetChanged
     * are what refresh the list. Reloads therefore clear and refill it rather than replace it.
     */
    private val shopcartList = ArrayList<ShopCartList.ListBean>()
    /**
     * Scratch object that calulate rebuilds for each group.
     */
    private var shop: SelectShop? = null
    /**
     * Pay button text as laid out, still holding the literal token "[robNname]". Each update
     * substitutes into this saved template rather than into already replaced text.
     */
    private var payText: String ?= "";
    /**
     * Per-shop selections rebuilt by every calulate call and then handed to
     * App.tempData.shopcartList.
     */
    private val list = ArrayList<SelectShop>()


    /**
     * 判断是否全选
     */
    private val isCheckAll: Boolean
        get() {
            // True only when every group is flagged chosen; an empty cart yields true.
            for (group in shopcartList) {
                if (!group.isChoosed)
                    return false
            }
            return true
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration makes the @Subscribe method Event receive posted MessageEvents.
        EventBus.getDefault().register(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //设置状态栏高度
        val statusHeight = FitStateUI.getStateBarHeight(activity)
        val bar = requireView().findViewById<View>(R.id.status_bar_fix)
        // Sizes the spacer view to the status bar height so the title sits below the bar.
        bar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight)
        requireView().findViewById<TextView>(R.id.title).text = activity!!.resources.getString(R.string.shoppingcart)
        requireView().findViewById<CheckBox>(R.id.checkBox).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.text_pay).setOnClickListener(this)
        // The template must be captured before the first replacement, or the token would be lost
        // for later updates.
        payText = requireView().findViewById<TextView>(R.id.text_pay).getText().toString();
        requireView().findViewById<TextView>(R.id.text_pay).setText(payText?.replace("\\[robNname]".toRegex(), "0"));
        initListView()
    }

    override fun initData() {
        getShopcartList()
    }

    override fun onClick(v: View) {
        when (v.id) {

            // The click has already toggled the box, so doCheckAll applies its new state to
            // everything.
            R.id.checkBox -> doCheckAll()

            R.id.text_pay ->
                if (mtotalCount == 0) {
                    ToastUtils.showToast(requireContext(), "请选择商品")
                    return
                } else {
                    val bundle = Bundle()
                    bundle.putInt("flag", 1)
                    startActivity(ShoppingActivity::class.java, bundle)
               }
        }

    }

    private fun initListView() {
        adapter = ShopcartAdapter(requireContext(), shopcartList)
        // Routes the adapter's checkbox and quantity callbacks to this fragment.
        adapter!!.setCheckInterface(this)// 关键步骤1：设置复选框接口
        adapter!!.setModifyCountInterface(this)// 关键步骤2:设置数量增减接口
        requireView().findViewById<ExpandableListView>(R.id.listView).setGroupIndicator(null)
        requireView().findViewById<ExpandableListView>(R.id.listView).setAdapter(adapter)
        // Returning true consumes group taps, so users cannot collapse groups; onSuccess expands
        // each group after loading.
        requireView().findViewById<ExpandableListView>(R.id.listView).setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
                return true
            }
        })

        // Child taps are consumed with no action.
        requireView().findViewById<ExpandableListView>(R.id.listView).setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                return true
            }
        })

        requireView().findViewById<ExpandableListView>(R.id.listView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val firstVisiblePosition = view.firstVisiblePosition
                val childView = view.getChildAt(firstVisibleItem)
                if (childView != null) {
                    val top = childView.top
                }
            }
        })
    }

    private fun getShopcartList() {
        val map = HashMap<String, Any>()
        // Requests the cart of the stored user id; the reply reaches onSuccess tagged
        // SHOPCARTLIST.
        map["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.SHOPCARTLIST, HttpApi.BASE_URL + HttpApi.SHOPCARTLIST, map, this)
    }

    /**
     * Sent after the bean already holds the new count; onSuccess reacts to this reply only on code
     * -1, with a toast.
     */
    private fun updateCount(cartId: String, goodsNumber: Int) {
        val map = HashMap<String, Any>()
        map["cartId"] = cartId
        map["goodsNumber"] = goodsNumber
        HttpApi.requestHttpPost(HttpApi.UPDATECOUNT, HttpApi.BASE_URL + HttpApi.UPDATECOUNT, map, this)
    }

    /**
     * Tells the server to remove one cart line; on code 0 the reply triggers a full reload through
     * EventBus.
     */
    private fun deleteProduct(cartId: String) {
        val map = HashMap<String, Any>()
        map["cartId"] = cartId
        HttpApi.requestHttpPost(HttpApi.DELETEPRODUCT, HttpApi.BASE_URL + HttpApi.DELETEPRODUCT, map, this)
    }

    override fun onSuccess(result: String, whereRequest: String) {
        // An empty response body is ignored for every request type.
        if (result.length > 0) {
            if (whereRequest == HttpApi.SHOPCARTLIST) {
                val cart = JSON.parseObject(result, ShopCartList::class.java)

                // Code 0 replaces the cart contents and -1 shows the server message; any other
                // code changes nothing.
                when (cart.code) {
                    0 -> {
                        shopcartList.clear()
                        shopcartList.addAll(cart.list)
                        adapter!!.notifyDataSetChanged()
                        val groupCount = adapter!!.getGroupCount()
                        // Groups are expanded one by one because taps cannot open them (see the
                        // group click listener).
                        for (i in 0 until groupCount) {
                            requireView().findViewById<ExpandableListView>(R.id.listView).expandGroup(i)
                        }
                    }
                    -1 -> {
                        ToastUtils.showToast(requireContext(), cart.msg)
                    }

                }

            } else if (whereRequest == HttpApi.UPDATECOUNT) {
                val obj = JSON.parseObject(result)
                // The code is read through its string form, so a numeric or string "0" or "-1"
                // both parse.
                val code = obj["code"].toString().toInt()
                when (code) {
                    -1 -> ToastUtils.showToast(requireContext(), obj["msg"].toString())

                }
            } else if (whereRequest == HttpApi.DELETEPRODUCT) {
                val obj = JSON.parseObject(result)
                val code = obj["code"].toString().toInt()
                when (code) {
                    0 -> {
                        // Event on this fragment handles this message, reloading the cart and
                        // clearing the selection.
                        sendMessage(MessageEvent(HttpApi.REFRESH_SHOPCART))
                        ToastUtils.showToast(requireContext(), obj["msg"].toString())
                    }
                    -1 -> ToastUtils.showToast(requireContext(), obj["msg"].toString())

                }
            }

        }
    }

    /**
     * 复选框接口
     *
     * @param position
     * 组元素位置
     * @param isChecked
     * 组元素选中与否
     */
    override fun checkGroup(position: Int, isChecked: Boolean) {
        // Every child takes the group's new state. The group's own flag is not set here, so
        // isCheckAll sees whatever flag the group already holds.
        val group = shopcartList[position]
        val childList = group.shoppingCartList
        for (i in 0 until childList.size) {
            childList[i].isChoosed = isChecked
        }
        // The master checkbox mirrors whether every group is chosen.
        if (isCheckAll)
            requireView().findViewById<CheckBox>(R.id.checkBox).setChecked(true)
        else
            requireView().findViewById<CheckBox>(R.id.checkBox).setChecked(false)
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * 复选框接口
     *
     * @param groupPosition
     * 组元素位置
     * @param childPosition
     * 孩子元素位置
     * @param isChecked
     * 孩子元素选中与否
     */
    override fun checkChild(groupPosition: Int, childPosition: Int, isChecked: Boolean) {
        val group = shopcartList[groupPosition]
        val childList = group.shoppingCartList
        // The group becomes chosen only if every child matches isChecked; one mismatch leaves it
        // unchosen. For example, with children true, true, false and isChecked true, the group
        // ends up false.
        var allChildSameState = true
        for (i in childList.indices) {
            if (childList[i].isChoosed != isChecked) {
                allChildSameState = false
                break
            }
        }
        if (allChildSameState) {
            group.isChoosed = isChecked
        } else {
            group.isChoosed = false
        }

        if (isCheckAll)
            requireView().findViewById<CheckBox>(R.id.checkBox).setChecked(true)
        else
            requireView().findViewById<CheckBox>(R.id.checkBox).setChecked(false)
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    override fun doIncrease(groupPosition: Int, childPosition: Int, showCountView: View?, isChecked: Boolean) {
        // Raises the count by one with no upper limit, shows it, sends it to the server, then
        // recomputes totals.
        val bean = adapter!!.getChild(groupPosition, childPosition) as ShopCartList.ListBean.ShoppingCartListBean// 获取当前Child的对象

        var currentCount = bean.goodsNumber
        currentCount = currentCount + 1
        bean.goodsNumber = currentCount // 重新设置Child对象的数量数据
        (showCountView as TextView).text = currentCount.toString()

        updateCount(bean.id, currentCount)

        adapter!!.notifyDataSetChanged()
        calulate()
    }

    override fun doDecrease(groupPosition: Int, childPosition: Int, showCountView: View?, isChecked: Boolean) {
        val bean = adapter!!.getChild(groupPosition, childPosition) as ShopCartList.ListBean.ShoppingCartListBean// 获取当前Child的对象

       var currentCount = bean.goodsNumber
        // Quantity never drops below 1; at 1 the method returns with no request or recount.
        if (currentCount == 1)
        // 数量最少是1
            return
        currentCount--
            bean.goodsNumber = currentCount// 重新设置Child对象的数量数据
        (showCountView as TextView).setText("" + currentCount)
        updateCount(bean.id, currentCount)
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    override fun childDelete(groupPosition: Int, childPosition: Int) {
        val group = shopcartList[groupPosition]
        val childList = group.shoppingCartList
        // The id is read before the local removal, because the positions would shift afterwards.
        deleteProduct(childList.get(childPosition).id)
        childList.removeAt(childPosition)
        if (childList.size == 0) {
            // A group left with no items is dropped so that no empty shop header remains.
            shopcartList.removeAt(groupPosition)
        }
        adapter!!.notifyDataSetChanged()
        calulate()
    }


    override fun doUpdate(groupPosition: Int, childPosition: Int, showCountView: View, isChecked: Boolean) {
        // Only redisplays the count the bean already holds; no request is sent.
        val bean = adapter!!.getChild(groupPosition, childPosition) as ShopCartList.ListBean.ShoppingCartListBean// 获取当前Child的对象
        val currentCount = bean.goodsNumber

        (showCountView as TextView).text = currentCount.toString()
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * 全选和反选
     */
    private fun doCheckAll() {
        for (i in shopcartList.indices) {
            val group = shopcartList[i]
            // Every group and child copies the master checkbox state.
            group.isChoosed = requireView().findViewById<CheckBox>(R.id.checkBox).isChecked
            val childList = shopcartList[i].shoppingCartList
            for (j in childList.indices) {
                val child = childList[j]
                child.isChoosed = requireView().findViewById<CheckBox>(R.id.checkBox).isChecked
            }
        }
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * Clears every group and child flag, then recomputes, which zeroes the totals.
     */
    private fun doCheckAll2() {
        for (i in shopcartList.indices) {
            val group = shopcartList[i]
            group.isChoosed = false
            val childList = shopcartList[i].shoppingCartList
            for (j in childList.indices) {
                val child = childList[j]
                child.isChoosed = false
            }
        }
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * 统计操作: 1.先清空全局计数器 2.遍历所有子元素,只要是被选中状态的,就进行相关的统计 3.给TextView重新赋值-->显示新的数据
     */
    private fun calulate() {
        list.clear();
        mtotalPrice = 0.0
        mtotalCount = 0
        // Collects the chosen titles separated by commas; the trailing comma is cut later, so
        // "Cup," + "Pen," becomes "Cup,Pen".
        var productName = String()
        for (i in shopcartList.indices) {
            val group = shopcartList[i]// 得到每一个父元素组

            val childList = group.shoppingCartList
            // Maps this group's id to its list of chosen products.
            val selectproduct = HashMap<String, List<SelectProduct>>()
            val selectProductList = ArrayList<SelectProduct>()

            // A fresh shop per group; it gets an id, name and products only when one of its
            // children is chosen.
            shop = SelectShop()

            for (j in childList.indices) {
                val bean = childList[j]// 得到子元素

                if (bean.isChoosed) {
                    // Lines count once in mtotalCount but by quantity in the price.
                    mtotalPrice += bean.price * bean.goodsNumber
                    mtotalCount++
                    val selectProduct = SelectProduct()

                    selectProduct.comboId = bean.commboId
                    selectProduct.color = bean.colour
                    selectProduct.size = bean.size
                    selectProduct.count = bean.goodsNumber
                    selectProduct.name = bean.goodsTitle
                    selectProduct.pic = bean.pic
                    selectProduct.price = bean.price
                    selectProduct.freight = bean.postage
                    selectProduct.productId = bean.goodsId

                     selectProduct.shopcardId = bean.id

                    selectProductList.add(selectProduct)
                    // Reassigns the same list under the same key each time, so the shop always
                    // points at the growing list.
                    selectproduct[group.id] = selectProductList
                    productName = productName +bean.goodsTitle+","


                    shop?.shopId=group.id

                    shop?.name=group.name
                    shop?.selectproduct=selectproduct[group.id]

                }
            }

            // Adds the shop when its shopId is non-empty, which in this loop happens once a chosen
            // child copied group.id into it.
            if (shop?.shopId!!.length > 0) {

                list.add(shop!!)

            }
        }
        // Published even when empty. productName is written only when something is chosen, so with
        // no selection the earlier value remains.
        App.tempData.shopcartList=list;
        if (productName.length > 0) {

          App.tempData.productName = productName.substring(0, productName.length - 1)

        }
        requireView().findViewById<TextView>(R.id.text_totalPrice).setText(FormatUtils.formatDouble2(mtotalPrice))// 设置总价
        // The token in the saved template becomes the number of selected lines.
        requireView().findViewById<TextView>(R.id.text_pay).setText(payText?.replace("\\[robNname]".toRegex(), mtotalCount.toString()));// 设置总数量
        // With nothing selected, setCartNum decides whether to show 0 on the pay button.
        if (mtotalCount == 0) setCartNum()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Counts every cart line regardless of selection and rewrites the pay text to 0 only when the
     * cart holds none. It also sets each group flag from the master checkbox.
     */
    private fun setCartNum() {
        var count = 0
        for (i in shopcartList.indices) {
            val group = shopcartList[i]
            group.isChoosed = requireView().findViewById<CheckBox>(R.id.checkBox).isChecked
            val childList = shopcartList[i].shoppingCartList

            for (j in childList.indices) {
                count++
            }
        }
        if (count==0) {
            requireView().findViewById<TextView>(R.id.text_pay).setText(payText?.replace("\\[robNname]".toRegex(), "0"))
        }
    }

    /**
     * Runs on the main thread because it touches views. The selection is cleared at once, before
     * the reloaded cart arrives in onSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        if (messageEvent.message == HttpApi.REFRESH_SHOPCART) {
            getShopcartList()
            doCheckAll2()
            requireView().findViewById<CheckBox>(R.id.checkBox).setChecked(false)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_third
    }
}
