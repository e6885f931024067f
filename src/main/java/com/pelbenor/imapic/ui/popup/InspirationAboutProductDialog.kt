/*
 * Shows one related product in a dialog, with its image, name, category, brand, price and a
 * collect toggle. The caller creates a LoginDialogBuilder and supplies the product through
 * setData. prepareArguments parcels the product under "productsData", and build reads it back from
 * the fragment arguments. Tapping the image opens ProductDetailsActivity for that product id.
 * Tapping the collect icon calls the add or cancel endpoint off the main thread, then updates the
 * icon and the bean's isCollect on the main thread. Without a product in the arguments, only the
 * close button is wired.
 */
package com.pelbenor.imapic.ui.popup

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.dialog.BaseDialogFragment
import com.pelbenor.imapic.view.dialog.DialogBuilder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * 灵感空间相关商品
 *
 */
class InspirationAboutProductDialog : BaseDialogFragment() {
    /**
     * Stays null when no arguments exist or no "productsData" entry is present, and the whole
     * product section is then skipped.
     */
    private var productsBean: InspirationDetailBean.ResultBean.ProductsBean? = null
    override fun build(initialBuilder: Builder): Builder {
        val layoutInflater = LayoutInflater.from(activity)
        val rootView = layoutInflater.inflate(R.layout.digloginspiration_about_product_layout, null)
        val argument = arguments
        if (argument != null) {
            // The key must match the one written in prepareArguments.
            productsBean = argument.getParcelable("productsData")
        }
        val UI_InspirationProductCollect = rootView.findViewById<ImageView>(R.id.UI_InspirationProductCollect)
        rootView.findViewById<ImageView>(R.id.UI_InspirationProductClose).setOnClickListener {
            dismiss()
        }
        // All product views and listeners are set up only when a product was passed.
        productsBean?.let { bean ->
            val UI_InspirationProductImage = rootView.findViewById<ImageView>(R.id.UI_InspirationProductImage)
            UI_InspirationProductImage.load(bean.photoUrl)
            UI_InspirationProductImage.setOnClickListener {
                val intent = Intent()
                intent.setClass(UI_InspirationProductImage.context, ProductDetailsActivity::class.java)
                // The product id is the only thing passed to the details screen.
                intent.putExtra("productId", bean.id)
                ActivityUtils.startActivity(intent)
            }
            rootView.findViewById<TextView>(R.id.UI_InspirationProductName).text = bean.productName
            // The labels mean category and brand, and the price gets a yuan sign with a space, so
            // a price of 99 shows as "￥ 99".
            rootView.findViewById<TextView>(R.id.UI_InspirationProductCategoryName).text = "分类:" + bean.categoryName
            rootView.findViewById<TextView>(R.id.UI_InspirationProductNameBrandName).text = "品牌:" + bean.brandName
            rootView.findViewById<TextView>(R.id.UI_InspirationProductPrice).text = "￥ " + bean.price
            // The icon is chosen from the current isCollect flag when the dialog is built.
            if (bean.isCollect) {
                UI_InspirationProductCollect.setImageResource(R.drawable.product_collect)
            } else {
                UI_InspirationProductCollect.setImageResource(R.drawable.product_collect_un)
            }
            UI_InspirationProductCollect.setOnClickListener {
                val mCall: Observable<ResponseBody>
                // The endpoint is chosen from the flag at tap time, so a collected product gets a
                // cancel call and any other product gets an add call.
                if (bean.isCollect) {
                    mCall = RetrofitManager.getInstance().apiService().cancelProductCollect(bean.id)
                } else {
                    mCall = RetrofitManager.getInstance().apiService().addProductCollect(bean.id)
                }
                ((activity) as BaseActivity).showProgress()
                // The request runs on the io scheduler, and callbacks touch views, so they are
                // delivered on the main thread.
                mCall.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            // Hides the progress indicator that was shown before subscribing.
                            override fun onCompleted() {
                                ((activity) as BaseActivity).hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                // The flag is read again when the response arrives and then
                                // inverted, so the icon, the toast and the bean stay in step. For
                                // example, true becomes false with the uncollected icon.
                                if (bean.isCollect) {
                                    ToastUtils.showShort("取消收藏")
                                    UI_InspirationProductCollect.setImageResource(R.drawable.product_collect_un)
                                    bean.isCollect = false
                                } else {
                                    ToastUtils.showShort("收藏成功")
                                    UI_InspirationProductCollect.setImageResource(R.drawable.product_collect)
                                    bean.isCollect = true
                                }
                            }
                        })
                // This is registered inside the collect click handler. Once the collect icon has
                // been tapped, tapping the root view sends code 1 and the product id to
                // positiveListeners and closes the dialog.
                rootView.setOnClickListener {
                    positiveListeners?.onPositiveButtonClicked(1, bean.id)
                    dismiss()
                }
            }
        }
        // The inflated view becomes the dialog's content, whether or not a product was found.
        return initialBuilder.setView(rootView)
    }

    class LoginDialogBuilder : DialogBuilder<LoginDialogBuilder> {
        /**
         * setData must be called before prepareArguments runs, or reading this lateinit property
         * throws.
         */
        lateinit var productsData: InspirationDetailBean.ResultBean.ProductsBean
        /**
         * Constructor for creating a new builder instance. The `context` will be used for instantiating the dialog.
         *
         * @param context A context, must not be null
         */
        constructor(context: FragmentActivity) : super(context, InspirationAboutProductDialog::class.java)

        fun setData(data: InspirationDetailBean.ResultBean.ProductsBean): DialogBuilder<LoginDialogBuilder> {
            productsData = data
            return this
        }

        override fun prepareArguments(): Bundle {
            val args = Bundle()
            // Uses the same key that build reads back.
            args.putParcelable("productsData", productsData)
            return args
        }


    }
    companion object {
        /**
         * Static factory method for creating a new builder instance. The `context` will be used for
         * instantiating the dialog.
         *
         * @param context A context, must not be null
         */
        fun createBuilder(context: FragmentActivity): LoginDialogBuilder {
            // Each call returns a fresh builder, so the product still has to be set on it through
            // setData.
            return LoginDialogBuilder(context)
        }
    }
}
