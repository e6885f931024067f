/*
 * Shows the products bought for one box, named by the "boxId" intent extra, grouped under brand
 * headers in an expandable list, and lets the user tick items, change quantities and pick SKU
 * parameters. initData fetches the box's buy list and turns it into ProductBean.ResultBean headers
 * whose ProductsBean children are added as sub-items, then replaces dataList and expands
 * everything. The click handlers in initView change the selection and quantity fields on those
 * shared beans, and each change ends in refreshBottomLayout, which recomputes the totals. Selected
 * items are either posted to the shopping cart as JSON or grouped per brand and passed to order
 * confirmation.
 */
package com.pelbenor.imapic.ui.box

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ShoppingCartAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxProductBean
import com.pelbenor.imapic.bean.HttpAddToCartBean
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.bean.ProductParasBean
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.popup.ProductParasByCarPopup
import com.pelbenor.imapic.ui.store.OrderConfirmationActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
import com.pelbenor.imapic.utils.Arith
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_box_product_list.*

import okhttp3.MediaType
import okhttp3.RequestBody

class BoxProductListActivity : BaseActivity() {

    /**
     * Assigned only when a SKU parameter request succeeds, so it must not be read before the user
     * opens a SKU popup.
     */
    lateinit var productParasPopup: ProductParasByCarPopup

    /**
     * Created in initView, which onCreate runs before initData, because the initData callback
     * calls expandAll and notifyDataSetChanged on it.
     */
    lateinit var shoppingCartAdapter: ShoppingCartAdapter
    /**
     * Shared with the adapter and holding brand headers and product rows, the list that click
     * positions index into and that refreshBottomLayout scans.
     */
    var dataList: ArrayList<MultiItemEntity> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_box_product_list)

        initView()
        initData()

    }

    private fun initView() {
        // Pull to refresh re-runs the whole load, which clears dataList and resets every quantity
        // to 1 and every selection.
        UI_SwipeRefresh.setOnRefreshListener { initData() }

        UI_BackBtn.setOnClickListener { finish() }
        shoppingCartAdapter = ShoppingCartAdapter(this, dataList)
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_RecyclerView.adapter = shoppingCartAdapter
        shoppingCartAdapter.expandAll()    //全部展开

        UI_ShopCar.setOnClickListener { ActivityUtils.startActivity(this@BoxProductListActivity, ShoppingCartActivity::class.java) }


        shoppingCartAdapter.setOnItemChildClickListener { adapter, view, position ->
            val multiItemEntity = dataList[position]
            when (view.id) {
                R.id.UI_ShoppingCartTitleSelect ->    //全选
                {
                    val productBean = multiItemEntity as ProductBean.ResultBean
                    // Toggling the header flips its own selected state and copies it to every
                    // product of that brand, so the header and children stay in step.
                    view.isSelected = !view.isSelected
                    productBean.isSelect = view.isSelected
                    for (productsBean in productBean.subItems) {
                        productsBean.isSelect = view.isSelected
                    }
                    shoppingCartAdapter.notifyDataSetChanged()
                    refreshBottomLayout()
                }
                R.id.UI_ShoppingCartProductSubtract ->    //减
                {
                    val bean = multiItemEntity as ProductBean.ResultBean.ProductsBean
                    // Quantity never drops below 1: with number 1, pressing minus leaves it at 1
                    // but still refreshes the totals.
                    if (bean.number > 1) {
                        bean.number--
                    }
                    refreshBottomLayout()
                    shoppingCartAdapter.notifyDataSetChanged()
                }
                R.id.UI_ShoppingCartProductAdd ->    //加
                {
                    val bean = multiItemEntity as ProductBean.ResultBean.ProductsBean
                    bean.number++
                    refreshBottomLayout()
                    shoppingCartAdapter.notifyDataSetChanged()
                }
                R.id.UI_ShoppingCartProductSelect ->    //选择商品
                {
                    val productsBean = multiItemEntity as ProductBean.ResultBean.ProductsBean
                    view.isSelected = !view.isSelected
                    productsBean.isSelect = view.isSelected
                    // Finds the brand header owning this product so the header tick can be
                    // recomputed from its children.
                    val parentPosition = adapter.getParentPosition(multiItemEntity)
                    val tittleBean = adapter.data[parentPosition] as ProductBean.ResultBean
                    var isTittleSelect = true
                    // The header ends up selected only if every child is selected; for example,
                    // ticking two of three products leaves the header unticked.
                    for (productsBeanChild in tittleBean.subItems) {
                        //设置 tittle 是否选中
                        if (!productsBeanChild.isSelect) {
                            isTittleSelect = false
                        }
                    }
                    tittleBean.isSelect = isTittleSelect
                    shoppingCartAdapter.notifyDataSetChanged()
                    refreshBottomLayout()

                }
                R.id.UI_productParasesLayout ->    //sku
                {
                    val bean = multiItemEntity as ProductBean.ResultBean.ProductsBean
                    // Fetches the product's SKU parameters before opening the picker, and the
                    // progress shown here is hidden in onCompleted.
                    showProgress()
                    RetrofitManager.getInstance().apiService().getProductParas(bean.productId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ProductParasBean>() {
                                override fun onSuccess(model: ProductParasBean) {
                                    if (model.success) {
                                        productParasPopup = ProductParasByCarPopup(this@BoxProductListActivity, multiItemEntity as ProductBean.ResultBean.ProductsBean, model.result, intent.getIntExtra("boxId",0))
                                        productParasPopup.setInitState()
                                        productParasPopup.showAtLocation(UI_BoxProductListRoot, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                                        // Dims the activity window to 0.7 alpha while the popup is
                                        // open, and the dismiss listener below restores it to 1.0.
                                        var params = window.attributes as WindowManager.LayoutParams    //popup
                                        params.alpha = 0.7f
                                        window.attributes = params
                                        productParasPopup.setOnDismissListener {
                                            //popupWindow隐藏时恢复屏幕正常透明度
                                            params = window.attributes as WindowManager.LayoutParams
                                            params.alpha = 1.0f
                                            window.attributes = params
                                            //刷新
                                            refreshBottomLayout()
                                            adapter.notifyDataSetChanged()

                                        }

                                    } else {
                                        ToastUtils.showShort("网络异常")
                                    }
                                }

                                override fun onCompleted() {
                                    hideProgress()
                                }
                            })
                }
            }
        }
        UI_AddShopCar.setOnClickListener {
            //加入购物车
            val inCar = HttpAddToCartBean()
            dataList.forEach {
                if (it is ProductBean.ResultBean) {
                    it.products.forEach {
                        if (it.isSelect) {
                            val dataBean = HttpAddToCartBean.DataBean()
                            dataBean.ProductId = it.productId
                            dataBean.Number = it.number
                            dataBean.Price = it.price
                            dataBean.ProductImage = it.productImage
                            val temp = ArrayList<Int>()                     //productParasBean
                            it.productParases.forEach {
                                temp.add(it.id)
                            }
                            dataBean.Parameter = temp
                            inCar.infos.add(dataBean)
                        }
                    }
                }
            }
            // Nothing is sent when no product is ticked; the user gets a "select products" toast
            // instead.
            if (inCar.infos.size == 0) {
                ToastUtils.showShort("请选择商品")
                return@setOnClickListener
            }
            showProgress()
            // The request body is the Gson JSON of the whole HttpAddToCartBean, sent as UTF-8
            // JSON.
            val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(inCar))
            RetrofitManager.getInstance().apiService().addToShoppingCart(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : HttpObserver<SBBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: SBBean) {
                            // A success field equal to 1 means the items were added; any other
                            // value shows a failure toast.
                            if (model.success == 1) {
                                ToastUtils.showLong("添加成功")
                            } else {
                                ToastUtils.showLong("添加失败")
                            }
                        }
                    })


        }
        UI_ShoppingCartTotalCount.setOnClickListener {
            //去结算
            val tempData = ArrayList<ProductBean.ResultBean>()
            dataList.forEach {
                val tittleBean = ProductBean.ResultBean()
                var isTittleSelect = false
                tittleBean.products = ArrayList()
                if (it is ProductBean.ResultBean) {
                    tittleBean.brandId = it.brandId
                    tittleBean.brandName = it.brandName
                    it.products.forEach {
                        if (it.isSelect) {
                            tittleBean.products.add(it)
                            isTittleSelect = true
                        }
                    }
                }
                if (isTittleSelect) {
                    tempData.add(tittleBean)
                }
            }
            // As with adding to the cart, checkout is refused with a toast when nothing is
            // selected.
            if (tempData.size == 0) {
                ToastUtils.showShort("请选择商品")
                return@setOnClickListener
            }
            val intent = Intent()
            // The filtered brand list goes to OrderConfirmationActivity under the "productData"
            // extra.
            intent.putExtra("productData", tempData)
            intent.setClass(this@BoxProductListActivity, OrderConfirmationActivity::class.java)
            ActivityUtils.startActivity(intent)
        }


    }

    private fun initData() {
        showProgress()
        // Falls back to box id 0 when the starting intent carries no "boxId" extra.
        val boxId = intent.getIntExtra("boxId", 0)
        RetrofitManager.getInstance().apiService().getBoxBuyList(boxId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<BoxProductBean>() {
                    override fun onSuccess(model: BoxProductBean) {
                        // Only a success value of 1 replaces the list; otherwise the current rows
                        // stay as they are and onCompleted just ends the refresh.
                        if (model.success == 1) {
                            val productBean = ProductBean()
                            productBean.result = ArrayList()
                            model.Data.lstP.forEach {
                                val resultBean = ProductBean.ResultBean()
                                resultBean.brandId = it.BrandId
                                resultBean.brandName = it.BrandName

                                it.ProductList.forEach {
                                    val productsBean = ProductBean.ResultBean.ProductsBean()
                                    productsBean.productId = it.ProductId
                                    productsBean.productName = it.ProductName
                                    productsBean.productImage = it.Image
                                    productsBean.price = it.Price
                                    productsBean.productId = it.ProductId
                                    productsBean.productId = it.ProductId
                                    // Every fetched product starts at quantity 1, which
                                    // refreshBottomLayout multiplies by the unit price.
                                    productsBean.number = 1
                                    // SkuName and ParaIds are parallel comma-separated lists
                                    // paired by index; for example "Red,XL" with "3,7" gives
                                    // parameters (3, Red) and (7, XL).
                                    if (!StringUtils.isTrimEmpty(it.SkuName)) {
                                        val skuNames = it.SkuName.split(",")
                                        it.ParaIds.split(",").forEachIndexed { index, s ->
                                            val productParasesBean = ProductBean.ResultBean.ProductsBean.ProductParasesBean()
                                            productParasesBean.id = s.toInt()
                                            productParasesBean.name = skuNames[index]
                                            productsBean.productParases.add(productParasesBean)
                                        }
                                    }
                                    resultBean.products.add(productsBean)
                                }
                                productBean.result.add(resultBean)
                            }

                            // Each brand's products are attached as expandable sub-items of its
                            // header so the adapter can show them as child rows.
                            productBean.result.forEach {
                                it.products.forEach { productBean ->
                                    it.addSubItem(productBean)
                                }
                            }
                            dataList.clear()
                            dataList.addAll(productBean.result)
                            // Expanding after the list is replaced puts the product rows under
                            // their headers, and refreshBottomLayout counts selected rows from
                            // dataList.
                            shoppingCartAdapter.expandAll()
                            shoppingCartAdapter.notifyDataSetChanged()
                            refreshBottomLayout()
                        }
                    }


                    //结束刷新并隐藏进度
                    override fun onCompleted() {
                        // Stops the pull-to-refresh spinner whether the load came from onCreate or
                        // a swipe.
                        UI_SwipeRefresh.isRefreshing = false
                        hideProgress()
                    }
                })
    }


    /**
     * 计算合计金额，设置结算数量
     */
    fun refreshBottomLayout() {
        // Only selected product rows in dataList are counted, and headers are skipped.
        var totalCount = 0
        var totalPrice = 0.00
        dataList.forEach {
            if (it is ProductBean.ResultBean.ProductsBean) {
                if (it.isSelect) {
                    // The count goes up by one per selected product line, not per unit, so a line
                    // with quantity 3 adds 1 here.
                    totalCount += 1
                    // A positive discount replaces the price; for example, discount 8 and price 10
                    // with quantity 2 gives 16, and price 12.5 with quantity 3 and no discount
                    // gives 37.5, so the total is 53.5 with count 2.
                    var price = if (it.discount > 0) it.discount else it.price
                    // Arith does the multiplication and addition, so the money sums go through
                    // that helper rather than plain Double operators.
                    price = Arith.mul(price, it.number)
                    totalPrice = Arith.add(totalPrice, price)
                }
            }
        }
        UI_ShoppingCartTotalPrice.text = "合计: ￥$totalPrice"
        UI_ShoppingCartTotalCount.text = "结算($totalCount)"
    }


    override fun onResume() {
        super.onResume()
        // Reports this page's resume to Umeng analytics, paired with the onPause call below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
