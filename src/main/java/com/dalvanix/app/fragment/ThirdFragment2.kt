/*
 * Shows the user's shopping cart as an expandable list of shops (groups) and their products
 * (children), and keeps a running total of the chosen items. The cart is fetched with an HTTP
 * POST, and the JSON reply in onSuccess replaces shopcartList. The adapter calls back into
 * checkGroup, checkChild, doIncrease, doDecrease, childDelete and doUpdate. Each callback changes
 * the shared beans in place, refreshes the adapter and then runs calulate. calulate recomputes the
 * totals and the button text and writes the chosen products, grouped by shop, into App.tempData. A
 * REFRESH_SHOPCART event received on the main thread fetches the list again and clears every
 * choice.
 */
package com.dalvanix.app.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalvanix.app.R
import com.dalvanix.app.activity.ShoppingActivity
import com.dalvanix.app.adapter.ShopcartAdapter
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.bean.SelectProduct
import com.dalvanix.app.bean.SelectShop
import com.dalvanix.app.bean.ShopCartList
import com.dalvanix.app.bean.ShopCartList.ListBean.ShoppingCartListBean
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import com.dalvanix.app.http.HttpCallback
import com.dalvanix.app.util.ToastUtils
import com.dalvanix.app.utils.FormatUtils
import kotlinx.android.synthetic.main.fragment_third2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThirdFragment2 : BaseFragment(), HttpCallback, ShopcartAdapter.CheckInterface,
        ShopcartAdapter.ModifyCountInterface {

    /**
     * Counts chosen product lines, not units. Two chosen lines with quantities 3 and 1 give 2, not
     * 4.
     */
    private var mtotalCount: Int = 0
    /**
     * 购物车中已选择商品总价
     */
    private var mtotalPrice = 0.0
    /**
     * The list that the adapter displays. Every callback below changes it in place, so it must
     * stay the same instance as the one given to ShopcartAdapter.
     */
    private val shopcartList = ArrayList<ShopCartList.ListBean>()

    private var adapter: ShopcartAdapter? = null// 适配器

    private var shop: SelectShop? = null
    /**
     * Holds the pay button's original text with its literal [robNname] token, so the count can be
     * substituted again on each recalculation.
     */
    private var payText: String? = ""
    private val list = ArrayList<SelectShop>()

    /**
     * 判断购物车是否全选
     *
     * @return
     */
    private val isCheckAll: Boolean
        get() {
            // Checks only the group flags, not the children, and gives true for an empty cart.
            for (group in shopcartList) {
                if (!group.isChoosed) {
                    return false
                }
            }
            return true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must happen before any REFRESH_SHOPCART message is posted, or Event never
        // runs.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        checkBox.setOnClickListener(this)
        text_pay.setOnClickListener(this)
        // Reads the text before the first replace. Reading it afterwards would lose the token.
        payText = text_pay.getText().toString();
        text_pay.setText(payText!!.replace(Regex("\\[robNname]"), "0"))
        initListView()
    }

    override fun initData() {
        getShopcartList()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.checkBox -> doCheckAll()
            R.id.text_pay -> {
                // The selection itself is only carried in App.tempData, which calulate writes, so
                // checkout is blocked until at least one line is chosen.
                if (mtotalCount == 0) {
                    ToastUtils.showToast(context!!, "请选择商品")
                    return
                }
                val bundle = Bundle()
                bundle.putInt("flag", 1)// 去结算标志
                startActivity(ShoppingActivity::class.java, bundle)
            }
        }
    }


    /**
     * ListView初始化
     */
    private fun initListView() {
        adapter = ShopcartAdapter(context!!, shopcartList)
        adapter!!.setCheckInterface(this)// 关键步骤1,设置复选框接口
        adapter!!.setModifyCountInterface(this)// 关键步骤2,设置数量增减接口
        // Removes the default expand arrow. Groups are expanded in code after each load instead.
        listView.setGroupIndicator(null)
        listView.setAdapter(adapter)
        // Returning true consumes group and child clicks, so groups cannot be collapsed by tapping
        // and stay expanded.
        listView.setOnGroupClickListener { parent, v, groupPosition, id -> true }
        listView.setOnChildClickListener { parent, v, groupPosition, childPosition, id -> true }

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                  totalItemCount: Int) {
                val itemIndex = view.firstVisiblePosition
                val itemView = view.getChildAt(firstVisibleItem)
                var itemTop = 0
                if (itemView != null)
                    itemTop = itemView.top
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }
        })
    }

    /**
     * The reply comes back asynchronously in onSuccess, tagged with SHOPCARTLIST.
     */
    private fun getShopcartList() {
        val params = HashMap<String, Any>()
        params["regUserId"] = App.pref.pid
        HttpApi.requestHttpPost(HttpApi.SHOPCARTLIST, HttpApi.BASE_URL + HttpApi.SHOPCARTLIST, params, this)
    }

    private fun updateCount(cartId: String, goodsNumber: Int) {
        val params = HashMap<String, Any>()
        params["cartId"] = cartId
        params["goodsNumber"] = goodsNumber
        HttpApi.requestHttpPost(HttpApi.UPDATECOUNT, HttpApi.BASE_URL + HttpApi.UPDATECOUNT, params, this)
    }

    private fun deleteProduct(cartId: String) {
        val params = HashMap<String, Any>()
        params["cartId"] = cartId
        HttpApi.requestHttpPost(HttpApi.DELETEPRODUCT, HttpApi.BASE_URL + HttpApi.DELETEPRODUCT, params, this)
    }

    /**
     * Empty replies are ignored. The whereRequest tag tells apart the three request types that
     * share this callback.
     */
    override fun onSuccess(result: String, whereRequest: String) {
        if (result.isNotEmpty()) {
            if (whereRequest == HttpApi.SHOPCARTLIST) {
                val data = JSON.parseObject(result, ShopCartList::class.java)
                when (data.code) {
                    // Code 0 replaces the whole list, so any earlier local choices are lost. Every
                    // group is then expanded, since tapping cannot open them.
                    0 -> {
                        shopcartList.clear()
                        shopcartList.addAll(data.list)
                        adapter!!.notifyDataSetChanged()

                        for (i in 0 until adapter!!.groupCount)
                        // 初始化时，将ExpandList展开
                            listView.expandGroup(i)
                    }

                    -1 -> {
                        ToastUtils.showToast(context!!, data.msg)
                        return
                    }
                }
            } else if (whereRequest == HttpApi.UPDATECOUNT) {
                val data = JSON.parseObject(result)
                val code = Integer.valueOf(data.get("code").toString())
                // Only failure is reported here. doIncrease or doDecrease has already changed the
                // local count and the total before this reply arrives.
                when (code) {
                    -1 -> {
                        ToastUtils.showToast(context!!, data.get("msg").toString());
                    }
                }
            } else if (whereRequest == HttpApi.DELETEPRODUCT) {
                val data = JSON.parseObject(result)
                val code = Integer.valueOf(data.get("code").toString())
                when (code) {
                    // A successful delete triggers REFRESH_SHOPCART, which reloads the cart from
                    // the server even though childDelete already removed the row locally.
                    0 -> {
                        sendMessage(MessageEvent(HttpApi.REFRESH_SHOPCART))
                        ToastUtils.showToast(context!!, data.get("msg").toString());
                    }
                    -1 -> {
                        ToastUtils.showToast(context!!, data.get("msg").toString());
                    }
                }
            }
        }
    }


    /**
     * 单选框点击事件
     *
     * @param groupPosition
     * @param isChecked
     */
    override fun checkGroup(groupPosition: Int, isChecked: Boolean) {
        // Sets every child of the group to the group's new state, then re-derives the select-all
        // box from the group flags.
        val group = shopcartList[groupPosition]
        val childList = shopcartList[groupPosition].shoppingCartList
        for (i in childList.indices) {
            val product = childList[i]
            product.isChoosed = isChecked// 改变子元素状态
        }
        checkBox.setChecked(isCheckAll);
        adapter!!.notifyDataSetChanged()// 饰演刷新
        calulate()
    }

    override fun checkChild(groupPosition: Int, childPosition: Int, isChecked: Boolean) {
        val group = shopcartList[groupPosition]
        val childList = shopcartList[groupPosition].shoppingCartList
        // If every child already matches isChecked, the group takes that state; otherwise it is
        // unchecked. For example, three children with two checked and one unchecked, and isChecked
        // true, leave the group unchecked.
        var allChildSameState = true// 判断改组下面的所有子元素是否是同一种状态
        for (i in childList.indices) {
            val product = childList[i]
            if (product.isChoosed != isChecked) {
                allChildSameState = false
                break
            }
        }
        if (allChildSameState) {
            group.isChoosed = isChecked// 如果所有子元素状态相同，那么对应的组元素被设为这种统一状态
        } else {
            group.isChoosed = false// 否则，组元素一律设置为未选中状态
        }
        checkBox.setChecked(isCheckAll)
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * 增加加
     *
     * @param groupPosition
     * @param childPosition
     * @param showCountView
     * @param isChecked
     */
    override fun doIncrease(groupPosition: Int, childPosition: Int, showCountView: View?, isChecked: Boolean) {
        val product = adapter!!.getChild(groupPosition, childPosition) as ShoppingCartListBean
        var count = product.goodsNumber
        // The count has no upper bound. The new value is shown and sent at once, without waiting
        // for the server.
        count++
        product.goodsNumber = count
        (showCountView as TextView).text = count.toString()
        updateCount(product.id, count)
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    override fun doDecrease(groupPosition: Int, childPosition: Int, showCountView: View?, isChecked: Boolean) {
        val product = adapter!!.getChild(groupPosition, childPosition) as ShoppingCartListBean;
        var count = product.goodsNumber;
        // The quantity never drops below 1. At 1 the method returns before any display change or
        // request.
        if (count == 1) {
            return
        }
        count--
        product.goodsNumber = count
        (showCountView as TextView).text = "" + count;
        updateCount(product.id, count)
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    override fun childDelete(groupPosition: Int, childPosition: Int) {
        val group = shopcartList[groupPosition]
        val childList = group.shoppingCartList
        val product = childList[childPosition]
        // The server request is sent first, but the row is removed locally straight away rather
        // than on success.
        deleteProduct(product.id)
        childList.removeAt(childPosition)
        // Checked after the removal. Removing a shop's last product also removes the shop group.
        if (childList.size == 0) {
            shopcartList.removeAt(groupPosition)
        }
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * Redisplays the stored quantity without changing it or sending a request, then recomputes
     * totals.
     */
    override fun doUpdate(groupPosition: Int, childPosition: Int, showCountView: View, isChecked: Boolean) {
        val product = adapter!!.getChild(groupPosition, childPosition) as ShoppingCartListBean;
        val count = product.goodsNumber;
        (showCountView as TextView).text = count.toString()
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * 全选与反选
     */
    private fun doCheckAll() {
        for (i in shopcartList.indices) {
            val group = shopcartList[i]
            // Copies the select-all box's new state to every group and child.
            group.isChoosed = checkBox.isChecked
            val childList = shopcartList[i].shoppingCartList
            for (j in childList.indices) {
                val product = childList[j]
                product.isChoosed = checkBox.isChecked
            }
        }
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * Clears every choice no matter what the select-all box shows. It is used when the cart is
     * reloaded.
     */
    private fun doCheckAll2() {
        for (i in shopcartList.indices) {
            val group = shopcartList[i]
            group.isChoosed = false
            val childList = shopcartList[i].shoppingCartList
            for (j in childList.indices) {
                val product = childList[j]
                product.isChoosed = false
            }
        }
        adapter!!.notifyDataSetChanged()
        calulate()
    }

    /**
     * Rebuilds all derived state from the beans. For example, chosen lines at 10.0×2 and 5.5×1
     * give mtotalCount 2, mtotalPrice 25.5 and productName "A,B" once the trailing comma is cut.
     */
    private fun calulate() {
        list.clear()
        mtotalPrice = 0.0
        mtotalCount = 0
        var productName = "";
        for (i in shopcartList.indices) {
            val group = shopcartList[i]
            val childList = shopcartList[i].shoppingCartList

            val data = HashMap<String, ArrayList<SelectProduct>>()
            val selectProductList = ArrayList<SelectProduct>()
            // A new SelectShop is made for each group. It is added only if a chosen child set its
            // shopId to group.id.
            shop = SelectShop()

            for (j in childList.indices) {
                val product = childList[j]
                if (product.isChoosed) {
                    mtotalCount++
                    mtotalPrice += product.price * product.goodsNumber
                    val selectProduct = SelectProduct()
                    selectProduct.comboId = product.commboId
                    selectProduct.color = product.colour
                    selectProduct.size = product.size
                    selectProduct.count = product.goodsNumber
                    selectProduct.name = product.goodsTitle
                    selectProduct.pic = product.pic
                    selectProduct.price = product.price
                    selectProduct.freight = product.postage
                    selectProduct.productId = product.goodsId
                    selectProduct.shopcardId = product.id
                    selectProductList.add(selectProduct);
                    // Every put stores the same selectProductList under group.id, so selectproduct
                    // grows as more children are chosen.
                    data.put(group.id, selectProductList)
                    productName += product.goodsTitle + ","
                    shop!!.shopId = group.id
                    shop!!.name = group.name
                    shop!!.selectproduct = data.get(group.id)
                }
            }
            // The list is cleared at the start, so App.tempData always reflects the current
            // choices only.
            if (shop!!.shopId.isNotEmpty()) {
                list.add(shop!!)
            }
        }
        App.tempData.shopcartList = list
        // When nothing is chosen, productName is not overwritten and keeps its earlier value in
        // App.tempData.
        if (productName.isNotEmpty()) {
            App.tempData.productName = productName.substring(0, productName.length - 1)
        }
        text_totalPrice.setText(FormatUtils.formatDouble2(mtotalPrice))// 显示价格
        text_pay.text = payText!!.replace(Regex("\\[robNname]"), "" + mtotalCount)// 显示数量
        if (mtotalCount == 0) {
            setCartNum()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Counts every product, chosen or not, and resets the button text only when the cart has no
     * products. It also copies the select-all box's state onto every group.
     */
    private fun setCartNum() {
        var count = 0
        for (i in shopcartList.indices) {
            val group = shopcartList[i]
            group.isChoosed  = checkBox.isChecked
            val childList = shopcartList[i].shoppingCartList
            for (product in childList) {
                count++
            }
        }
        if(count==0){
            text_pay.text = payText!!.replace(Regex("\\[robNname]"), "0")// 显示数量
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        if (messageEvent.message == HttpApi.REFRESH_SHOPCART) {
            // The fetch is asynchronous, so doCheckAll2 first clears the choices on the current
            // list. The reply then replaces that list.
            getShopcartList()
            doCheckAll2()
            checkBox.setChecked(false);
        }
    }

    override fun getLayoutId(): Int {
            return R.layout.fragment_third2
        }
}
