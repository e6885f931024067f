/*
 * Shows a theme image from the server scaled to the full screen width, and overlays invisible
 * tappable regions on it that each open a product's details. onCreate calls initView to read the
 * title and productId from the intent, then initData to request the theme detail. On success,
 * Glide fetches the bitmap through submit(), and the listener resizes UI_Img and adds one
 * transparent View per product to UI_Container. The same response also enables the share button.
 * Hotspot positions are mapped from bitmap pixels to on-screen pixels with the scale factors
 * computed inside the listener.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ShopThemeDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.utils.BitmapUtils
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_shop_image_product.*

import okhttp3.ResponseBody

class ShopImageProductActivity:BaseActivity() {
    /**
     * This stays -1 when the intent carries no productId, and the request is still sent with that
     * value.
     */
    private var productId=-1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_image_product)
        initView()
        initData()
    }
    private fun initView(){
        UI_Title.text=intent.getStringExtra("title")
        productId= intent.getIntExtra("productId",-1)
        UI_BackBtn.setOnClickListener { finish() }
    }
    private fun initData(){
        // hideProgress in onCompleted dismisses this spinner.
        showProgress()


        RetrofitManager
                .getInstance().apiService().themeDetail(productId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : HttpObserver<ResponseBody>() {

                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ResponseBody) {
                    val ret=model.string().trim()
                    val productBaseBean = Gson().fromJson(ret, ShopThemeDetailBean::class.java)
                    // When success is not 1, the image, hotspots and share button are all left
                    // unset.
                    if (productBaseBean.success == 1) {
                        Glide.with(this@ShopImageProductActivity)
                                .asBitmap()
                                .addListener(object : RequestListener<Bitmap> {
                                    override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Bitmap>?,
                                            isFirstResource: Boolean
                                    ): Boolean {
                                        // Returning true marks the failure as handled, so nothing
                                        // is drawn and no hotspots are added.
                                        return true
                                    }

                                    override fun onResourceReady(
                                            resource: Bitmap?,
                                            model: Any?,
                                            target: Target<Bitmap>?,
                                            dataSource: DataSource?,
                                            isFirstResource: Boolean
                                    ): Boolean {
                                        if (resource != null) runOnUiThread { // Glide 4.9 calls a submit()'s listener on its own thread
                                            val lp =
                                                    UI_Img.layoutParams

                                            val width = resource.width.toFloat()
                                            val height = resource.height.toFloat()

                                            // The image takes the full screen width, and its
                                            // height keeps the bitmap's aspect ratio, for example
                                            // a 2160x1440 bitmap on a 1080px-wide screen gets
                                            // 1080x720.
                                            lp.width = ScreenUtils.getScreenWidth()
                                            lp.height = (lp.width * height / width).toInt()
                                            UI_Img.layoutParams = lp

                                            // The bitmap is passed through BitmapUtils.scaleBitmap
                                            // at the computed layout size, and its result is what
                                            // gets displayed.
                                            val bitmap = BitmapUtils.scaleBitmap(
                                                    resource,
                                                    lp.width,
                                                    lp.height
                                            )
                                            UI_Img.setImageBitmap(bitmap)

                                            // A null productList leaves the image with no tappable
                                            // regions.
                                            if (productBaseBean.Data.productList != null) {
                                                productBaseBean.Data.productList.forEach {
                                                    val view =
                                                            View(this@ShopImageProductActivity)
                                                    val rect = it.rect
                                                    // Indices 0 to 3 are used as left, top, right and
                                                    // bottom in bitmap pixels, so each rect string needs
                                                    // four comma-separated numbers.
                                                    val fRect = rect.split(",")
                                                    // Map the product's rect from image pixels to the on-screen image size
                                                    val ratio =
                                                            resource.width.toFloat() / ScreenUtils.getScreenWidth()
                                                    // Both ratios convert bitmap pixels to displayed
                                                    // pixels: 2160/1080 = 2 horizontally and 1440/720 =
                                                    // 2 vertically, so rect "200,100,600,500" becomes a
                                                    // 200x200 view at margins (100, 50).
                                                    val ratio1 =
                                                            resource.height / (ScreenUtils.getScreenWidth() * height / width)
                                                    val left =
                                                            fRect[0].toFloat() / ratio
                                                    val top =
                                                            fRect[1].toFloat() / (ratio1)
                                                    val right =
                                                            fRect[2].toFloat() /  (ratio)
                                                    val bottom =
                                                            fRect[3].toFloat() / (ratio1)

                                                    // The product id is stored as the view id and read
                                                    // back in the click listener, so each hotspot opens
                                                    // its own product.
                                                    view.setId(it.productId)
                                                    // Colour 0 is fully transparent, so the hotspot is
                                                    // invisible over the image but still receives taps.
                                                    view.setBackgroundColor(0)
                                                    val layoutParams =
                                                            FrameLayout.LayoutParams(
                                                                    (right - left).toInt(),
                                                                    (bottom - top).toInt()
                                                            )

                                                    // The margins place the view inside UI_Container at
                                                    // the scaled top-left corner of the product's rect.
                                                    layoutParams.leftMargin = left.toInt()
                                                    layoutParams.topMargin = top.toInt()
                                                    view.layoutParams = layoutParams
                                                    view.setOnClickListener(
                                                            View.OnClickListener {
                                                                val intent = Intent()
                                                                intent.setClass(
                                                                        this@ShopImageProductActivity,
                                                                        ProductDetailsActivity::class.java
                                                                )
                                                                intent.putExtra(
                                                                        "productId",
                                                                        view.id
                                                                )

                                                                ActivityUtils.startActivity(intent)
                                                            })
                                                    UI_Container.addView(view)
                                                }
                                            }
                                        }

                                        // Returning true stops Glide from also delivering the
                                        // resource to the submit() target, so this listener is the
                                        // only consumer of the bitmap.
                                        return true
                                    }
                                })
                                .load(productBaseBean.Data.image)
                                .submit()

                        // The share button is shown only after a successful response.
                        UI_BottomShare.visibility = View.VISIBLE

                        UI_BottomShare.setOnClickListener {
                            val shareDiaLog =
                                    ShareDiaLog.createBuilder(this@ShopImageProductActivity)
                                            .setUrl(productBaseBean.Data.shareLink)
                                            .setTitle(if (productBaseBean.Data.shareTitle.isNullOrEmpty()) "示例" else productBaseBean.Data.shareTitle)
                                            .setContext(if (productBaseBean.Data.shareDescription.isNullOrEmpty()) "示例 - 家居场景化智能导购" else productBaseBean.Data.shareDescription)
                            // showAllowingStateLoss lets the dialog appear even if the activity's
                            // state has already been saved.
                            shareDiaLog.showAllowingStateLoss()
                        }
                    }
                        }
                })
    }
}
