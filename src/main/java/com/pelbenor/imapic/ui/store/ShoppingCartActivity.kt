/*
 * Shows the shopping cart as brand headers with their products nested under them, and lets the
 * user select, change, delete and check out items. initData loads the cart, attaches each brand's
 * products as sub-items and expands them into the flat dataList that the adapter shares, then
 * chains a request for full-reduction tiers. Selection is stored in the beans' isSelect flags and
 * flows upward: product to brand header to the select-all box. After every change,
 * refreshBottomLayout rebuilds totals from dataList and chooses the reached and next tiers. It
 * stores discountAmount, which checkout passes on together with a filtered copy of the selected
 * items.
 */
package com.pelbenor.imapic.ui.store

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ShoppingCartAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.bean.ProductFullReduction
import com.pelbenor.imapic.bean.ProductParasBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.popup.ProductParasByCarPopup
import com.pelbenor.imapic.utils.AlgorithmUtils
import com.pelbenor.imapic.utils.Arith
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_shopping_cart.*
import okhttp3.ResponseBody

/**
 * 购物车页面
 */
class ShoppingCartActivity : BaseActivity() {
    lateinit var shoppingCartAdapter: ShoppingCartAdapter
    lateinit var productParasPopup: ProductParasByCarPopup
    /**
     * Flat list shared by reference with the adapter; after expandAll it holds each header
     * followed by its products, so click positions index straight into it.
     */
    var dataList = arrayListOf<MultiItemEntity>()
    /**
     * Full-reduction tiers, also shared with the adapter; filled only by the second request in
     * initData.
     */
    var productFullReductionList = arrayListOf<ProductFullReduction.DataBean>()
    /**
     * Discount of the tier reached by the current selection; reset and recomputed on every
     * refreshBottomLayout and sent to the confirmation page.
     */
    var discountAmount: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart)
        initView()
    }

    /**
     * Reloading here rather than in onCreate refetches the cart each time the page becomes visible
     * again, rebuilding every bean and so clearing earlier selections.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    private fun initView() {
        //设置下拉刷新的按钮的颜色
        UI_SwipeRefresh.setColorSchemeResources(R.color.golden)
        //关闭刷新状态
        UI_SwipeRefresh.isRefreshing = false
        //设置下拉监听
        UI_SwipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                initData()
            }
        })
        //初始化适配器
        shoppingCartAdapter = ShoppingCartAdapter(this, dataList, productFullReductionList)
        // The empty layout is attached to the RecyclerView's parent, so it shows whenever dataList
        // has no rows.
        shoppingCartAdapter.setEmptyView(R.layout.empty_layout, UI_ShoppingCart.parent as ViewGroup)
        UI_ShoppingCart.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        UI_ShoppingCart.adapter = shoppingCartAdapter
        // Runs while dataList is still empty; initData calls expandAll again once the real headers
        // arrive.
        shoppingCartAdapter.expandAll()
        //监听子项目点击事件
        shoppingCartAdapter.setOnItemChildClickListener { adapter, view, position ->
            val itemBean = dataList[position]
            // Header rows and product rows have different child views, so each branch knows which
            // bean type to cast to.
            when (view.id) {
                R.id.UI_ShoppingCartProductSelect -> {
                    // Ticking one product updates its brand header (all children selected means
                    // the header is selected) and then the select-all box.
                    val temp = itemBean as ProductBean.ResultBean.ProductsBean
                    // The view state is toggled and then copied into the bean, because
                    // notifyDataSetChanged rebinds every row from the beans.
                    val childIsSelect = !view.isSelected
                    view.isSelected = childIsSelect
                    itemBean.isSelect = childIsSelect
                    // getParentPosition returns the index of this product's brand header in the
                    // adapter data.
                    val titleBean =
                        adapter.data[adapter.getParentPosition(itemBean)] as ProductBean.ResultBean
                    var titleIsSelect = true
                    //遍历子项目中是否子项目全部选中
                    for (item: ProductBean.ResultBean.ProductsBean in titleBean.subItems) {
                        if (!item.isSelect) {
                            titleIsSelect = false
                        }
                    }
                    //设置父级所属的标题栏是否被选中，如果有一个没有选中则无法全选
                    titleBean.isSelect = titleIsSelect
                    // Must follow the header update, since the select-all box is derived only from
                    // header flags.
                    refreshSelectByTittle()
                    //，刷新适配器
                    shoppingCartAdapter.notifyDataSetChanged()
                    //刷新底部数据
                    refreshBottomLayout()
                }
                R.id.UI_productParasesLayout -> {
                    val temp = itemBean as ProductBean.ResultBean.ProductsBean
                    showProgress()
                    // Fetches the parameter options for this product; the popup receives the bean
                    // itself so choices made in it act on the cart row.
                    RetrofitManager.getInstance().apiService().getProductParas(temp.productId)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ProductParasBean>() {
                            override fun onSuccess(model: ProductParasBean) {
                                productParasPopup = ProductParasByCarPopup(
                                    this@ShoppingCartActivity,
                                    itemBean,
                                    model!!.result
                                )
                                productParasPopup.setInitState()
                                productParasPopup.showAtLocation(
                                    UI_shoppingCartRoot,
                                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                                    0,
                                    0
                                )
                                // Dims the page to 0.7 alpha while the popup is open; onDismiss
                                // restores it to 1 and refreshes totals and rows.
                                var lp = window.attributes
                                lp.alpha = 0.7f
                                window.attributes = lp
                                productParasPopup.setOnDismissListener(object :
                                    PopupWindow.OnDismissListener {
                                    override fun onDismiss() {
                                        lp = window.attributes
                                        lp.alpha = 1f
                                        window.attributes = lp
                                        //刷新底部数据
                                        refreshBottomLayout()
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                            }

                            override fun onCompleted() {
                                hideProgress()
                            }

                        })
                }
                R.id.UI_ShoppingCartProductSubtract -> {
                    val temp = itemBean as ProductBean.ResultBean.ProductsBean
                    // Quantity never drops below 1 here; tapping minus at 1 leaves it at 1 but
                    // still refreshes.
                    if (temp.number > 1) {
                        temp.number = temp.number - 1
                    }
                    //刷新底部数据
                    refreshBottomLayout()
                    //，刷新适配器
                    shoppingCartAdapter.notifyDataSetChanged()
                }
                R.id.UI_ShoppingCartProductAdd -> {
                    val temp = itemBean as ProductBean.ResultBean.ProductsBean
                    // No upper cap on this path, unlike typed input, which is clamped to 99.
                    temp.number = temp.number + 1
                    //刷新底部数据
                    refreshBottomLayout()
                    //，刷新适配器
                    shoppingCartAdapter.notifyDataSetChanged()
                }
                R.id.UI_ShoppingCartTitleSelect -> {
                    val temp = itemBean as ProductBean.ResultBean
                    //根据选中状态去选中或反选所有子项目
                    view.isSelected = !view.isSelected
                    // Toggling a header applies its new state to every product under it.
                    itemBean.isSelect = view.isSelected
                    itemBean.subItems.forEach {
                        it.isSelect = view.isSelected
                    }
                    refreshSelectByTittle()
                    //刷新适配器
                    shoppingCartAdapter.notifyDataSetChanged()
                    //刷新底部数据
                    refreshBottomLayout()
                }
                else -> {
                }
            }
        }
        //监听主项目点击事件
        shoppingCartAdapter.setOnItemClickListener { adapter, view, position ->
            val itemBean = dataList[position]
            // Taps on header rows are ignored; only products open their detail page.
            if (itemBean is ProductBean.ResultBean.ProductsBean) {
                val mIntent = Intent()
                mIntent.setClass(
                    this@ShoppingCartActivity,
                    ProductDetailsActivity::class.java
                )
                mIntent.putExtra("productId", itemBean.productId)
                ActivityUtils.startActivity(mIntent)
            }
        }
        //监听确认点击事件
        UI_ShoppingCartTotalCount.setOnClickListener {
            // Builds a checkout copy that holds only selected products, grouped by brand. Example:
            // brand A with three products, one of them ticked, becomes one new header holding that
            // single product, and brands with nothing ticked are left out.
            val tempData = arrayListOf<ProductBean.ResultBean>()
            //遍历获取选中属性，没有选中的类别及分类则去除
            dataList.forEach {
                var isTittleSelect = false
                // A new header bean is used so the cart's own product lists are not changed by the
                // filtering.
                val tittleBean = ProductBean.ResultBean()
                tittleBean.products = arrayListOf()
                // Product rows in dataList are skipped; products are reached through each header's
                // products list instead.
                if (it is ProductBean.ResultBean)
                    tittleBean.apply {
                        brandId = it.brandId
                        brandName = it.brandName
                        it.products.forEach {
                            if (it.isSelect) {
                                products.add(it)
                                isTittleSelect = true
                            }

                        }
                        if (isTittleSelect)
                            tempData.add(tittleBean)
                    }

            }
            //判断选中状态的列表是否为空，如果是则提示
            if (tempData.size == 0) {
                ToastUtils.showShort("请选择商品")
                return@setOnClickListener
            }
            //跳转到确认页，并携带数据
            val mIntent = Intent().apply {
                // ArrayList is Serializable, so the cast works for the list itself.
                putExtra("productData", tempData as Serializable)
                // Uses the value from the most recent refreshBottomLayout, which matches the
                // current selection.
                putExtra("discountAmount", discountAmount)
                setClass(this@ShoppingCartActivity, OrderConfirmationActivity::class.java)
            }
            ActivityUtils.startActivity(mIntent)
        }
        //判断编辑文本框
        shoppingCartAdapter.afterTextChangedCallback = (object :
            ShoppingCartAdapter.AfterTextChangedCallback {
            // Clamps typed quantities to 1..99. Example: "150" rewrites the field to "99" and
            // stores 99, while "" or "0" both become 1. Only the bottom bar is refreshed here, not
            // the list rows.
            override fun onAfterTextChanged(index: Int, number: String, view: EditText) {
                if (number.isEmpty()) {
                    view.setText("1")
                    (dataList[index] as ProductBean.ResultBean.ProductsBean).number = 1
                } else if (number.toInt() > 99) {
                    view.setText("99")
                    (dataList[index] as ProductBean.ResultBean.ProductsBean).number = 99

                } else if (number.toInt() < 1) {
                    view.setText("1")
                    (dataList[index] as ProductBean.ResultBean.ProductsBean).number = 1
                } else
                    (dataList[index] as ProductBean.ResultBean.ProductsBean).number =
                        number.toInt()
                //刷新底部数据
                refreshBottomLayout()
            }
        })
        //长按删除购物车商品
        shoppingCartAdapter.setOnItemLongClickListener(object :
            BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ): Boolean {
                // Deletes by the cart entry's id, not productId, and then reloads the whole cart
                // from the server.
                val itemBean = dataList[position]
                if (itemBean is ProductBean.ResultBean.ProductsBean) {
                    showProgress()
                    RetrofitManager.getInstance().apiService().delShoppingcart(itemBean.id)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onSuccess(model: ResponseBody) {
                                initData()
                            }

                            override fun onCompleted() {
                                hideProgress()
                            }

                        })
                }
                // Returning true consumes the long press, so it is not also handled as a normal
                // click.
                return true
            }
        })
        //返回按钮
        UI_BackBtn.setOnClickListener { finish() }
        //点击全选
        UI_ShoppingCartProductSelect.setOnClickListener {
            //取反选中属性
            UI_ShoppingCartProductSelect.isSelected = !UI_ShoppingCartProductSelect.isSelected
            // Select-all sets headers and products alike, keeping the header-equals-all-children
            // rule.
            dataList.forEach {
                if (it is ProductBean.ResultBean) {
                    it.isSelect = UI_ShoppingCartProductSelect.isSelected
                } else if (it is ProductBean.ResultBean.ProductsBean) {
                    it.isSelect = UI_ShoppingCartProductSelect.isSelected
                }
            }
            //刷新适配器
            shoppingCartAdapter.notifyDataSetChanged()
            //刷新底部数据
            refreshBottomLayout()
        }
    }

    /** 初始化请求数据 */
    internal fun initData() {
        // The progress indicator spans both chained requests.
        showProgress()
        RetrofitManager.getInstance()
            .apiService()
            .getShoppingCartListV2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductBean>() {
                override fun onSuccess(model: ProductBean) {
                    // Clearing first means a null result leaves the list empty and the empty view
                    // shows.
                    dataList.clear()
                    if (model.result != null) {
                        // The expandable adapter expands rows from subItems, so products are
                        // copied there from the server's products list.
                        model.result.forEach { root ->
                            root.products.forEach {
                                root.addSubItem(it)
                            }
                        }
                        dataList.addAll(model.result)
                        // Inserts each header's products into dataList directly after that header.
                        shoppingCartAdapter.expandAll()
                    }
                    shoppingCartAdapter.notifyDataSetChanged()
                    //刷新底部数据
                    refreshBottomLayout()

                    //加载满减信息列表
                    RetrofitManager.getInstance()
                        .apiService()
                        .getFullReduction()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ProductFullReduction>() {
                            override fun onSuccess(model: ProductFullReduction) {
                                // Only code 200 replaces the tiers; otherwise the old tiers stay
                                // and the server message is shown.
                                if (model.code == 200) {
                                    productFullReductionList.clear()
                                    productFullReductionList.addAll(model.data)
                                    shoppingCartAdapter.expandAll()
                                    shoppingCartAdapter.notifyDataSetChanged()
                                    //刷新底部数据
                                    refreshBottomLayout()
                                } else {
                                    ToastUtils.showShort(model.message)
                                }
                            }

                            override fun onCompleted() {
                                hideProgress()
                            }

                        })
                }

                // Ends the swipe-refresh spinner for both pull-to-refresh and onStart loads.
                override fun onCompleted() {
                    //关闭刷新
                    UI_SwipeRefresh.isRefreshing = false
                    hideProgress()
                }

            })
    }

    /**
     * 根据标题是否选中去刷新父级是否选中
     */
    internal fun refreshSelectByTittle() {
        // True unless some header is unselected; with no headers it stays true, so an empty cart
        // shows select-all as ticked.
        var isAllSelect = true
        dataList.forEach {
            if (it is ProductBean.ResultBean && !it.isSelect) {
                isAllSelect = false
            }
        }
        UI_ShoppingCartProductSelect.isSelected = isAllSelect
    }

    /** 刷新底部数据 */
    @SuppressLint("SetTextI18n")
    fun refreshBottomLayout() {
        //从父级列表中遍历项目的类型为主项目是否选中
        var CartTotalCount = 0//总数

        // Totals are rebuilt from scratch on each call instead of being adjusted step by step.
        var CartTotalPrice = 0.0//价格
        var CartTotalPreferentialPrice = 0.0//优惠商品价格
        // Reset so a tier that is no longer reached leaves no stale discount behind.
        discountAmount = 0.0

        dataList.forEach {
            // CartTotalCount counts selected product lines, not units. Example: two selected lines
            // with quantities 3 and 1 give 2.
            if (it is ProductBean.ResultBean.ProductsBean && it.isSelect) {
                CartTotalCount++
                //计算总价
                val lineTotal = Arith.mul(it.price, it.number.toDouble());
                LogUtils.i("乘法:$lineTotal  price:${it.price},number:${it.number}")
                var mCartTotalPrice = CartTotalPrice

                CartTotalPrice = Arith.add(CartTotalPrice, lineTotal)
                LogUtils.i("加法:$CartTotalPrice  CartTotalPrice:${mCartTotalPrice},number:${lineTotal}")

                //判断是否为活动商品，再把价格转给优惠商品的价格
                if (it.isActiveProduct) {
                    // Only active products feed the preferential subtotal, and that subtotal alone
                    // decides which tier applies.
                    val lineTotal = Arith.mul(it.price, it.number.toDouble());

                    CartTotalPreferentialPrice = Arith.add(CartTotalPreferentialPrice, lineTotal)
                }
            }
        }
        //设置界面相应的数据
        UI_ShoppingCartTotalPrice.text = "￥$CartTotalPrice"
        // The checkout button shows the number of selected lines.
        UI_ShoppingCartTotalCount.text = "结算($CartTotalCount)"
        //根据标准金额升序排列
        val tempList = arrayListOf<ProductFullReduction.DataBean>()
        //复制一个,防止修改元列表的数据
        productFullReductionList.forEach {
            tempList.add(it)
        }
        //增加一个以当前优惠商品金额为标准的占位项（id为-1），用于排序后定位当前档位
        val mItemData = ProductFullReduction.DataBean()
        // After sorting, the placeholder's position separates tiers already reached from tiers
        // still ahead.
        mItemData.limitAmount = CartTotalPreferentialPrice
        mItemData.id = -1
        tempList.add(mItemData)
        // Size above 1 means at least one real tier exists; with none, both tier views are hidden
        // and discountAmount stays 0.
        if (tempList.size > 1) {
            //使用数据结构和算法去排序
            AlgorithmUtils.bubbleSort(tempList, tempList.size)
        } else {
            UI_PreferentialLayout.visibility = View.GONE
            UI_ProductPreferential.visibility = View.GONE
            return
        }

        //定义当前可满足折扣下标
        var currentDiscountIndex: Int = -1
        //定义下一个可满足折扣下标
        var currentNeedDiscountIndex: Int = -1
        //遍历临时列表
        for ((index, dataBean) in tempList.withIndex()) {
            //判断当前折扣
            if (dataBean.limitAmount < CartTotalPreferentialPrice) {
                // The list is sorted ascending, so the last tier below the subtotal is the highest
                // one reached. Example: tiers 100 (minus 10) and 200 (minus 30) with subtotal 150
                // sort to [100, placeholder, 200], and index 0 is chosen.
                currentDiscountIndex = index
            }
            //判断当前折扣等于已满金额&&ID != -1
            if (dataBean.limitAmount == CartTotalPreferentialPrice && dataBean.id != -1) {
                // A subtotal exactly equal to a tier counts as reached; the placeholder, which
                // always equals the subtotal, is excluded by its id.
                currentDiscountIndex = index
            }
            //判断当前下一个已满金额
            if (dataBean.limitAmount > CartTotalPreferentialPrice) {
                // The first tier above the subtotal is the next target; stopping here ignores
                // larger tiers. In the 150 example this is index 2.
                currentNeedDiscountIndex = index
                //拿到折扣金额则跳出
                break
            }

        }
        //判断当前折扣标签是否可见
        if (currentDiscountIndex > -1) {
            // Shows the reached tier, for example "满100减10", and makes its discount the one sent
            // to checkout.
            UI_ProductPreferential.visibility = View.VISIBLE
            UI_ProductPreferential.text =
                "（满￥${tempList[currentDiscountIndex].limitAmount}减￥${tempList[currentDiscountIndex].discountAmount})"
            //设置折扣金额
            discountAmount = tempList[currentDiscountIndex].discountAmount
            UI_ShoppingCartDiscount.text = "共减￥${tempList[currentDiscountIndex].discountAmount}"
            UI_ShoppingCartDiscount.visibility = View.VISIBLE
        } else {
            UI_ProductPreferential.visibility = View.GONE
            UI_ShoppingCartDiscount.visibility = View.GONE
        }
        //判断当前下一个折扣是否可见
        if (currentNeedDiscountIndex > -1) {
            UI_UI_PreferentialV1.text = "还差"
            UI_UI_PreferentialV2.text = "减"
            // The hint bar appears only once some active product is selected.
            UI_PreferentialLayout.visibility = if (CartTotalPreferentialPrice > 0) View.VISIBLE else View.GONE
            UI_PreferentialStandardPrice.text =
                "￥${"%.2f".format(tempList[currentNeedDiscountIndex].limitAmount - CartTotalPreferentialPrice)}"
            UI_PreferentialPrice.text = "￥${tempList[currentNeedDiscountIndex].discountAmount}"
            //关闭购物车页面
            UI_PreferentialGo.setOnClickListener { finish() }
        } else {
            // No tier lies above the subtotal, so the bar shows the reached tier as already met
            // and already reduced.
            UI_PreferentialLayout.visibility = if (CartTotalPreferentialPrice > 0) View.VISIBLE else View.GONE
            UI_UI_PreferentialV1.text = "已满"
            UI_UI_PreferentialV2.text = "已减"
            UI_PreferentialStandardPrice.text = "￥${tempList[currentDiscountIndex].limitAmount}"
            UI_PreferentialPrice.text = "￥${tempList[currentDiscountIndex].discountAmount}"
            //关闭购物车页面
            UI_PreferentialGo.setOnClickListener { finish() }
        }
    }

}
