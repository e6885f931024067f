/*
 * Shows a bottom popup where the user picks one option per parameter group of a product, sets a
 * quantity, and then adds the product to the cart or goes to order confirmation. The constructor
 * builds one tag row per group in data and wires every button, and each tag click goes through
 * handleClick. handleClick records the choice in selectId and selectString and asks the server for
 * the price, image and disabled options of that combination. setInitState makes the same request
 * with no ids, to disable unavailable tags before anything is picked. The shared fields
 * priceProduct, imageProduct and selectId carry the latest server answer into the cart and buy
 * actions, and dismiss reports selectString back to ProductDetailsActivity.
 */
package com.pelbenor.imapic.ui.popup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.bean.ProductDetailsBean
import com.pelbenor.imapic.bean.ProductParasBean
import com.pelbenor.imapic.bean.ProductParasClickBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.store.OrderConfirmationActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.google.android.flexbox.FlexboxLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import okhttp3.ResponseBody

/**
 * context is cast to BaseActivity in several places (progress and dismiss), so it must be a
 * BaseActivity or those paths throw ClassCastException.
 */
class ProductParasPopup(var context: Context, var result: ProductDetailsBean.ResultBean, var data: List<ProductParasBean.ResultBean>) : PopupWindow() {
    var rootView: View
    /**
     * Holds one FlexboxLayout per group, at the same index as the group in data, so a tag view can
     * be found as productParasFlexboxs[group].getChildAt(option).
     */
    val productParasFlexboxs = ArrayList<FlexboxLayout>()
    /**
     * Names of the chosen options in click order, not group order, because a re-pick in a group
     * removes the old name and appends the new one at the end.
     */
    val selectString = ArrayList<String>()
    /**
     * Price currently shown: the discount price when one applies, else the normal price; it is
     * sent with add-to-cart and buy.
     */
    var priceProduct = 0.0
    var imageProduct = ""
    /**
     * One slot per group in data, set in init; 0 means nothing picked in that group yet, which the
     * confirm and buy handlers check before going on.
     */
    private var selectId: IntArray? = null
    /**
     * Clicking an option that is already in selectId returns at once, so no request is made and
     * the progress indicator is not shown.
     */
    private fun handleClick(parasBean: ProductParasBean.ResultBean.ParasBean, rootView: View, indexResultBean: Int, indexParasBean: Int) {
        if (selectId!!.contains(parasBean.id)) {
            return
        }
        (context as BaseActivity).showProgress()
        // Removes the previous pick of the clicked group from selectString by finding which of
        // that group's option ids is still stored in selectId, before the slot is overwritten
        // below.
        data.forEachIndexed { i1, resultBean2 ->
            val paras = resultBean2.paras
            paras.forEachIndexed { i2, parasBean2 ->
                if (indexResultBean == i1) {
                    if (selectId!!.contains(parasBean2.id)) {
                        selectString.remove(parasBean2.paraName)
                    }
                }
            }
        }
        // Writes the new id into the group's slot, replacing any earlier pick, so each group holds
        // at most one id.
        selectId!![indexResultBean] = parasBean.id
        selectString.add(parasBean.paraName)
        val productName = rootView.findViewById<TextView>(R.id.UI_BottomProductName)
        // Shows the list's toString form, for example picks "Red" then "L" give "[Red, L]".
        productName.text = "$selectString"
        var pids = ""
        // Joins all slots with commas, unpicked groups included as 0; for slots [12, 0, 7] pids
        // becomes "12,0,7".
        selectId?.forEachIndexed { index, value ->
            if (index + 1 == selectId!!.size) pids += "$value" else pids += "$value" + ","
        }
        // The progress shown above is hidden in onCompleted; the UI below is only updated when the
        // server reports success.
        RetrofitManager.getInstance().apiService().getProductPrice(result.id, pids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductParasClickBean>() {
                override fun onCompleted() {
                    (context as BaseActivity).hideProgress()
                }

                override fun onSuccess(model: ProductParasClickBean) {
                    if (model.success) {
                        val productImg = rootView.findViewById<ImageView>(R.id.UI_BottomProductImg)
                        productImg.load(model.result.paraImg)
                        imageProduct = model.result.paraImg
                        // The discount figure is shown and stored only when discountPrice is above
                        // 0; otherwise the plain price is used.
                        if (model.result.discountPrice > 0) {
                            val productPrice = rootView.findViewById<TextView>(R.id.UI_BottomProductPrice)
                            productPrice.text = "￥ ${model.result.discount}"
                            priceProduct = model.result.discount
                        } else {
                            val productPrice = rootView.findViewById<TextView>(R.id.UI_BottomProductPrice)
                            productPrice.text = "￥ ${model.result.price}"
                            priceProduct = model.result.price
                        }
                        // Walks every tag view by its group and option index, relying on
                        // productParasFlexboxs holding the tags in the same order as data.
                        data.forEachIndexed { i1, resultBean2 ->
                            val paras = resultBean2.paras
                            paras.forEachIndexed { index, parasBean2 ->
                                val rootView = productParasFlexboxs[i1].getChildAt(index)
                                val textView = rootView.findViewById<TextView>(R.id.UI_SearchTagName)
                                // In the clicked group, the clicked tag gets the selected look and
                                // every other tag is unselected; their enabled state is kept as it
                                // was, and only enabled ones get the normal look back.
                                if (indexResultBean == i1) {
                                    if (indexParasBean == index) {
                                        textView.setTextColor(Color.parseColor("#ffffff"))
                                        textView.setBackgroundResource(R.drawable.shape_tag_parse_bg_select)
                                        textView.isSelected = true
                                    } else {
                                        if (rootView.isEnabled()) {
                                            textView.setTextColor(Color.parseColor("#333333"))
                                            textView.setBackgroundResource(R.drawable.shape_tag_parse_bg_enabled)
                                        }
                                        textView.isSelected = false
                                    }
                                } else {
                                    if (textView.isSelected) {
                                        textView.setTextColor(Color.parseColor("#ffffff"))
                                    } else {
                                        textView.setTextColor(Color.parseColor("#333333"))
                                    }
                                    rootView.isEnabled = true
                                    model.result.disableParas.forEach {
                                        if (it == parasBean2.id) {
                                            textView.setTextColor(Color.parseColor("#999999"))
                                            rootView.isEnabled = false
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort("网络异常")
                    }

                }
            })
    }

    /**
     * Asks for the price with an empty id string and applies the result the same way as the
     * other-group branch of handleClick, disabling options listed in disableParas. It uses
     * rootView and productParasFlexboxs, so it only works after init has built the tags.
     */
    fun setInitState() {
        RetrofitManager.getInstance().apiService().getProductPrice(result.id, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductParasClickBean>() {
                override fun onCompleted() {
                    (context as BaseActivity).hideProgress()
                }

                override fun onSuccess(model: ProductParasClickBean) {
                    if (model.success) {
                        val productImg = rootView.findViewById<ImageView>(R.id.UI_BottomProductImg)
                        productImg.load(model.result.paraImg)
                        imageProduct = model.result.paraImg
                        if (model.result.discountPrice > 0) {
                            val productPrice = rootView.findViewById<TextView>(R.id.UI_BottomProductPrice)
                            productPrice.text = "￥ ${model.result.discount}"
                            priceProduct = model.result.discount
                        } else {
                            val productPrice = rootView.findViewById<TextView>(R.id.UI_BottomProductPrice)
                            productPrice.text = "￥ ${model.result.price}"
                            priceProduct = model.result.price
                        }
                        data.forEachIndexed { i1, resultBean2 ->
                            val paras = resultBean2.paras
                            paras.forEachIndexed { index, parasBean2 ->
                                val rootView = productParasFlexboxs[i1].getChildAt(index)
                                val textView = rootView.findViewById<TextView>(R.id.UI_SearchTagName)
                                // Selected tags keep white text and others dark text, unless the
                                // disable check below greys them.
                                if (textView.isSelected) {
                                    textView.setTextColor(Color.parseColor("#ffffff"))
                                } else {
                                    textView.setTextColor(Color.parseColor("#333333"))
                                }
                                rootView.isEnabled = true
                                model.result.disableParas.forEach {
                                    if (it == parasBean2.id) {
                                        textView.setTextColor(Color.parseColor("#999999"))
                                        rootView.isEnabled = false
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort("网络异常")
                    }

                }
            })
    }

    init {
        // One slot per group, all 0 at first, so nothing counts as picked until the user clicks.
        selectId = IntArray(data.size)
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_product_details_bottom, null)
        val productParas = rootView.findViewById<LinearLayout>(R.id.UI_LinearLayoutParas)
        // Starting price comes from the product details, with the same discount rule as the server
        // responses.
        if (result.discountPrice > 0) {
            val productPrice = rootView.findViewById<TextView>(R.id.UI_BottomProductPrice)
            productPrice.text = "￥ ${result.discount}"
            priceProduct = result.discount
        } else {
            val productPrice = rootView.findViewById<TextView>(R.id.UI_BottomProductPrice)
            productPrice.text = "￥ ${result.price}"
            priceProduct = result.price
        }
        val productImg = rootView.findViewById<ImageView>(R.id.UI_BottomProductImg)
        // Uses the first product photo, or an empty string when there are none; the same value is
        // kept as imageProduct.
        productImg.load(if (result.productPhotos.size > 0) result.productPhotos[0] else "")
        imageProduct = if (result.productPhotos.size > 0) result.productPhotos[0] else ""
        val productName = rootView.findViewById<TextView>(R.id.UI_BottomProductName)
        productName.text = result.productName
        data.forEachIndexed { indexResultBean, resultBean ->
            val paraView = LayoutInflater.from(context).inflate(R.layout.item_product_paras, null)
            val paraName = paraView.findViewById<TextView>(R.id.UI_ProductParasName)
            paraName.text = resultBean.parentName
            val paraFlexbox = paraView.findViewById<FlexboxLayout>(R.id.UI_ProductParasFlexbox)
            // The index equals the list size here, so this appends and keeps group i at position
            // i.
            productParasFlexboxs.add(indexResultBean, paraFlexbox)
            val paras = resultBean.paras
            paras.forEachIndexed { indexParasBean, parasBean ->
                val tags = LayoutInflater.from(context).inflate(R.layout.item_tag_paras, null)
                val tagName = tags.findViewById<TextView>(R.id.UI_SearchTagName)
                tagName.text = parasBean.paraName
                tagName.setTextColor(Color.parseColor("#333333"))
                tagName.setBackgroundResource(R.drawable.shape_tag_parse_bg_enabled)
                paraFlexbox.addView(tags)
                // The listener captures the group and option indices, which handleClick uses to
                // find and restyle the tag views.
                tags.setOnClickListener { handleClick(parasBean, rootView, indexResultBean, indexParasBean) }
            }
            // Each group row is inserted at position 0, so the rows appear on screen in reverse
            // order of data, while productParasFlexboxs keeps data order.
            productParas.addView(paraView, 0)
        }
        val edNumber = rootView.findViewById<EditText>(R.id.UI_ShoppingCartProductNumber)
        // Decrease sets a blank field to 1 and never goes below 1.
        rootView.findViewById<View>(R.id.UI_ShoppingCartProductSubtract).setOnClickListener {
            if (StringUtils.isTrimEmpty(edNumber.text.toString())) {
                edNumber.setText("1")
            } else {
                var count = edNumber.text.toString().toInt()
                if (count > 1) {
                    count--
                    edNumber.setText(count.toString())
                }
            }

        }
        // Increase sets a blank field to 1 and stops at 99.
        rootView.findViewById<View>(R.id.UI_ShoppingCartProductAdd).setOnClickListener {
            if (StringUtils.isTrimEmpty(edNumber.text.toString())) {
                edNumber.setText("1")
            } else {
                var count = edNumber.text.toString().toInt()
                if (count < 99) {
                    count++
                    edNumber.setText(count.toString())
                }
            }
        }
        // 关闭
        rootView.findViewById<View>(R.id.UI_BottomProductClose).setOnClickListener { dismiss() }
        // Add to cart needs a non-blank quantity above 0; other quantities fall through to the
        // toast at the end of the handler.
        rootView.findViewById<View>(R.id.UI_ShoppingCartProductConfirm).setOnClickListener {
            if (!StringUtils.isTrimEmpty(edNumber.text.toString())) {
                if (edNumber.text.toString().toInt() > 0) {
                    val selectIdParams = ArrayList<String>()
                    // Any slot still 0 means a group has no pick, so a toast is shown and the
                    // handler returns before any request is sent.
                    selectId?.forEach {
                        if (it != 0) {
                            selectIdParams.add("$it")
                        } else {
                            ToastUtils.showShort("请选择详情规格")
                            return@setOnClickListener
                        }
                    }
                    // Sends the product id, quantity text, the shown price, the picked ids in
                    // group order and the current image.
                    RetrofitManager.getInstance().apiService().addShoppingcart(result.id, edNumber.text.toString(), priceProduct, selectIdParams, imageProduct)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {}
                            // The popup closes only after the server call succeeds, and dismiss
                            // then reports the selection back to the details screen.
                            override fun onSuccess(model: ResponseBody) {
                                ToastUtils.showShort("添加购物车成功")
                                dismiss()
                            }

                        })

                    // Returns so the quantity warning below is only reached when the quantity is
                    // blank or not above 0.
                    return@setOnClickListener
                }
            }
            ToastUtils.showShort("请选择正确的商品数量")
        }
        // Buy now uses the same quantity and all-groups-picked checks as add to cart, but builds
        // an order locally instead of calling the server.
        rootView.findViewById<View>(R.id.UI_ProductDetailsBuy).setOnClickListener {
            if (!StringUtils.isTrimEmpty(edNumber.text.toString())) {
                if (edNumber.text.toString().toInt() > 0) {
                    val selectIdParams: MutableList<String?> = ArrayList()
                    selectId?.forEach {
                        if (it != 0) {
                            selectIdParams.add("$it")
                        } else {
                            ToastUtils.showShort("请选择详情规格")
                            return@setOnClickListener
                        }
                    }
                    // The order list holds one brand entry whose products list gets this single
                    // product, and it is passed whole to OrderConfirmationActivity.
                    val products = ArrayList<ProductBean.ResultBean?>()
                    val mTittle = ProductBean.ResultBean()
                    mTittle.brandName = result.brandName
                    mTittle.brandId = result.brandId
                    products.add(mTittle)
                    val tempparases: MutableList<ProductBean.ResultBean.ProductsBean.ProductParasesBean?> = ArrayList()
                    // Builds one parameter entry per group in group order, pairing each picked id
                    // with its option name.
                    selectId?.forEachIndexed { index, id ->
                        val productParasesBean = ProductBean.ResultBean.ProductsBean.ProductParasesBean()
                        productParasesBean.id = id
                        // Each name is looked up by its id in the group at the same position in
                        // data.
                        productParasesBean.name = data[index].paras.first { it.id == id }.paraName
                        tempparases.add(productParasesBean)
                    }
                    val mProduct = ProductBean.ResultBean.ProductsBean()
                    mProduct.number = edNumber.text.toString().toInt()
                    // Price and image come from the fields last updated by the constructor or a
                    // server response, so they match what the popup shows.
                    mProduct.price = priceProduct
                    mProduct.productName = result.productName
                    mProduct.productId = result.id
                    mProduct.productParases = tempparases
                    mProduct.productImage = imageProduct
                    mTittle.products.add(mProduct)
                    val intent = Intent()
                    // The list is put into the intent as Serializable, so the bean types it holds
                    // must be serializable.
                    intent.putExtra("productData", products as Serializable)
                    intent.setClass(context, OrderConfirmationActivity::class.java)
                    ActivityUtils.startActivity(intent)
                    // Closing here also reports the selection to the details screen through
                    // dismiss.
                    dismiss()
                    return@setOnClickListener
                }
            }
            ToastUtils.showShort("请选择正确的商品数量")
        }
        this.contentView = rootView
        // Fixed height of 560 dp across the full width.
        this.height = SizeUtils.dp2px(560f)
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable so the quantity field can take keyboard input and the popup gets touch events
        // first.
        this.isFocusable = true
        val mColorDrawable = ColorDrawable(-0x50000000)
        this.setBackgroundDrawable(mColorDrawable)
        animationStyle = R.style.take_photo_anim
    }

    /**
     * Mode 0 shows both buttons, 1 only add to cart, and 2 only buy now; any other value leaves
     * the buttons as they were.
     */
    fun setMode(mode: Int) {
        val addToCartButton = rootView.findViewById<RelativeLayout>(R.id.UI_ShoppingCartProductConfirm)
        val buyNowButton = rootView.findViewById<RelativeLayout>(R.id.UI_ProductDetailsBuy)
        when (mode) {
            0 -> {
                addToCartButton.visibility = View.VISIBLE
                buyNowButton.visibility = View.VISIBLE
            }
            1 -> {
                addToCartButton.visibility = View.VISIBLE
                buyNowButton.visibility = View.GONE
            }
            2 -> {
                addToCartButton.visibility = View.GONE
                buyNowButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * When the host activity's simple class name is ProductDetailsActivity, it receives the
     * selection text such as "[Red, L]", or a placeholder prompt when nothing is picked. Other
     * hosts get nothing.
     */
    override fun dismiss() {
        if (selectString.isNotEmpty()) {
            if (TextUtils.equals((context as BaseActivity).javaClass.simpleName, "ProductDetailsActivity")) (context as ProductDetailsActivity).setProductParas("$selectString")
        } else {
            if (TextUtils.equals((context as BaseActivity).javaClass.simpleName, "ProductDetailsActivity")) (context as ProductDetailsActivity).setProductParas("选择规格")
        }
        super.dismiss()
    }

}
