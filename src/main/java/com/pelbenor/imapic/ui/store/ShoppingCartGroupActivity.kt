/*
 * Shows the group-buy products passed in by the Intent, lets the user change each product's
 * parameters, and opens order confirmation with the group-buy discount and code. initData reads
 * the extras, fills the price labels, and wires up the checkout button, the back button and the
 * list adapter. Tapping a product child view loads its parameters from the API and shows a bottom
 * popup that edits a ProductsBean copy. When the popup closes, the edits are copied back into the
 * list item and both totals are recalculated. initEvent closes the screen once a PaySuccessEvent
 * is posted on RxBus.
 */
package com.pelbenor.imapic.ui.store

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ShoppingCartGroupAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.bean.ProductParasBean
import com.pelbenor.imapic.config.PaySuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.popup.ProductParasByCarPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_shopping_cart_group.*
import java.io.Serializable

class ShoppingCartGroupActivity : BaseActivity() {
    /**
     * Sum of the products' original prices, shown struck through. It starts from the Intent and is
     * recalculated from adapter data after each parameter edit.
     */
    var orginAmount = 0.0
    /**
     * Group-buy total, recalculated as orginAmount times the GBDiscount extra. The checkout
     * handler copies this one value into every product's totalSum.
     */
    var discountAmount = 0.0
    /**
     * Assigned only when a parameter request succeeds, so it must not be read before the first
     * popup has been created.
     */
    lateinit var productParasPopup: ProductParasByCarPopup
    /**
     * Read from the Intent in initData and passed on unchanged to OrderConfirmationActivity.
     */
    var groupbuyingCode: String = ""

    /**
     * 初始化布局
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart_group)
        initData()
        initEvent()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        hideProgress()
        val productGroupList = intent.getParcelableArrayListExtra<GuidanceDetailsBean.GroupBuyProductBean>("productGroup")
        orginAmount = intent.getDoubleExtra("orginAmount", 0.0)
        discountAmount = intent.getDoubleExtra("discountAmount", 0.0)
        val gbDiscount = intent.getDoubleExtra("GBDiscount", 0.0)
        this.groupbuyingCode = intent.getStringExtra("groupbuyingCode")

        // ORs in the strike-through flag and keeps the label's existing paint flags.
        UI_ShoppingCartTotalPrice.paint.flags = UI_ShoppingCartTotalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        UI_ShoppingCartTotalPrice.text = orginAmount.toString()
        // Formats to two decimals, so 123.456 shows as 123.46.
        UI_ShoppingCartGroupTotalPrice.text = "拼团价: ￥${String.format("%.2f", discountAmount)}"
        UI_ShoppingCartTotalCount.text = "拼团结算(${productGroupList.size})"

        UI_ShoppingCartTotalCount.setOnClickListener {
            val tempData = mutableListOf<Any>()
            // Builds one title bean per product, and each holds exactly one product with quantity
            // 1. The product name is reused as brandName.
            productGroupList.map {
                val tittleBean = ProductBean.ResultBean()
                tittleBean.products = mutableListOf()
                tittleBean.brandId = it.BrandId
                tittleBean.brandName = it.ProductName

                val multiItemEntity = ProductBean.ResultBean.ProductsBean()
                multiItemEntity.productId = it.Id
                multiItemEntity.price = it.Price
                multiItemEntity.productName = it.ProductName
                multiItemEntity.productImage = it.PhotoUrl
                multiItemEntity.number = 1
                multiItemEntity.isTotal = true
                multiItemEntity.totalCount = 1
                // Every product gets the whole group's discounted total, not its own share.
                multiItemEntity.totalSum = discountAmount
                multiItemEntity.ParaIds = it.ParaIds
                when {
                    // A null ParaNames adds no parameters. "Red,XL" adds two entries and "Red"
                    // adds one. Only names are filled in, and ids travel separately in ParaIds.
                    null != it.ParaNames -> when {
                        // The inner lambda names its parameter item, so it still refers to the
                        // product.
                        it.ParaNames.contains(",") -> it.ParaNames.split(",").map {item ->
                            val productParasesBean = ProductBean.ResultBean.ProductsBean.ProductParasesBean()
                            productParasesBean.name = item
                            multiItemEntity.productParases.add(productParasesBean)
                        }
                        else -> {
                            val productParasesBean = ProductBean.ResultBean.ProductsBean.ProductParasesBean()
                            productParasesBean.name = it.ParaNames
                            multiItemEntity.productParases.add(productParasesBean)
                        }
                    }
                }
                tittleBean.products.add(multiItemEntity)
                tempData.add(tittleBean)
            }
            // The MutableList is cast to Serializable so it can be put in the Intent as one extra.
            ActivityUtils.startActivity(Intent()
                    .putExtra("productData", tempData as Serializable)
                    .putExtra("GBDiscount", gbDiscount)
                    .putExtra("groupbuyingCode", this.groupbuyingCode)
                    .setClass(this, OrderConfirmationActivity::class.java))
        }
        UI_BackBtn.setOnClickListener { finish() }
        val shoppingCartGroupAdapter = ShoppingCartGroupAdapter(this, productGroupList)
        // The popup edits a fresh ProductsBean built from the tapped item. The item is only
        // changed in the dismiss listener below.
        shoppingCartGroupAdapter.setOnItemChildClickListener { adapter, _, position ->
            val it = adapter.data[position] as GuidanceDetailsBean.GroupBuyProductBean
            val multiItemEntity = ProductBean.ResultBean.ProductsBean()
            multiItemEntity.productId = it.Id
            multiItemEntity.price = it.Price
            multiItemEntity.productName = it.ProductName
            multiItemEntity.productImage = it.PhotoUrl
            // The progress indicator is hidden again in onCompleted.
            showProgress()
            RetrofitManager.getInstance().apiService().getProductParas(it.Id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ProductParasBean>() {
                        override fun onSuccess(productParasBean: ProductParasBean) {
                            productParasPopup = ProductParasByCarPopup(this@ShoppingCartGroupActivity, multiItemEntity, productParasBean.result)
                            productParasPopup.setInitState()
                            productParasPopup.showAtLocation(UI_shoppingCartRoot, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                            // Dims the window while the popup is open. The dismiss listener sets
                            // alpha back to 1.
                            var params = window.attributes
                            params.alpha = 0.7f
                            window.attributes = params
                            productParasPopup.setOnDismissListener {
                                params = window.attributes
                                params.alpha = 1f
                                window.attributes = params
                                // Inside this listener, it is still the tapped
                                // GroupBuyProductBean, because the dismiss callback takes no
                                // parameter.
                                it.Price = multiItemEntity.price
                                it.ProductName = multiItemEntity.productName
                                it.PhotoUrl = multiItemEntity.productImage
                                var paraNames = ""
                                var paraIds = ""
                                // Joins the parameter names and ids with a trailing comma, for
                                // example "A,B,".
                                multiItemEntity.productParases.mapIndexed { index, productParasesBean ->
                                    paraNames += "${multiItemEntity.productParases[index].getName()},"
                                    paraIds += "${multiItemEntity.productParases[index].getId()},"
                                }
                                when {
                                    // Only a non-empty join is longer than one character, so
                                    // "A,B," becomes "A,B". With no parameters, the old ParaNames
                                    // is left as it was.
                                    paraNames.length > 1 -> {
                                        paraNames = paraNames.substring(0, paraNames.length-1)
                                        it.ParaNames = paraNames
                                    }
                                }
                                when {
                                    paraIds.length > 1 -> {
                                        paraIds = paraIds.substring(0, paraIds.length-1)
                                        it.ParaIds = paraIds
                                    }
                                }
                                productGroupList[position] = it
                                adapter.notifyDataSetChanged()
                                //累计原价
                                orginAmount = 0.0
                                //累计折扣
                                discountAmount = 0.0
                                // Re-sums Price over all adapter items. For example, prices 50 and
                                // 30 with GBDiscount 0.8 give 80.0 and a group price of 64.00.
                                adapter.data.mapIndexed { index, any ->
                                    val goodBuyList = any as GuidanceDetailsBean.GroupBuyProductBean
                                    orginAmount+=goodBuyList.Price
                                }
                                discountAmount = orginAmount * gbDiscount
                                // Shows the raw Double text, unlike the two-decimal group price.
                                UI_ShoppingCartTotalPrice.text = orginAmount.toString()
                                UI_ShoppingCartGroupTotalPrice.text = "拼团价: ￥${String.format("%.2f", discountAmount)}"
                            }
                        }

                        // Hides the progress indicator once the request finishes. The popup and
                        // window dimming are handled in onSuccess.
                        override fun onCompleted() {
                            hideProgress()
                        }

                    })
        }
        UI_ShoppingCart.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        UI_ShoppingCart.adapter = shoppingCartGroupAdapter
        // Expands every group so the product rows show right away.
        shoppingCartGroupAdapter.expandAll()
    }

    /**
     * 界面事件绑定
     */
    private fun initEvent() {
        // The subscription is added to compositeDisposable, and the activity finishes once payment
        // succeeds.
        compositeDisposable.add(RxBus.get().register(PaySuccessEvent::class.java, Consumer<PaySuccessEvent> { finish() }))
    }
}
