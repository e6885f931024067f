/*
 * The screen loads a product's details for the id passed in the launching intent, then shows its
 * 3D model in a WebView and builds a parameters popup from a second request. initData sends the
 * details request with the application's longitude and latitude; on success it stores the result
 * in productDetailsBean, refreshUI sets the collect button and loads the model page, and only then
 * does the parameters request run, after which setBottomPopLayout creates productParasPopup. The
 * cart button opens that popup, and the collect button switches the favourite state through add or
 * cancel requests; both buttons require a login. A progress indicator is shown before each request
 * and hidden when it completes.
 */
package com.pelbenor.imapic.ui.store

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductDetailsBean
import com.pelbenor.imapic.bean.ProductParasBean
import com.pelbenor.imapic.config.MODEL_SHOW_HOST
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.popup.ProductParasPopup
import com.pelbenor.imapic.utils.checkLogin

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * 商品3D展示界面
 */
class Product3DActivity : BaseActivity() {

    /**
     * Stays null until the parameters request succeeds; until then the safe call in showPop makes
     * the cart button do nothing.
     */
    private var productParasPopup: ProductParasPopup? = null
    /**
     * Assigned only by a successful details response, so reading it earlier throws; the collect
     * handler checks isInitialized first.
     */
    lateinit var productDetailsBean: ProductDetailsBean.ResultBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product3d)

        initView()
        initData()
    }

    private fun initView() {
        hideProgress()
        findViewById<ImageView>(R.id.UI_TitleBack).setOnClickListener {
            finish()
        }
        // Without a login this opens the login screen and returns, so the popup is never shown.
        findViewById<TextView>(R.id.UI_ShoppingCart).setOnClickListener {
            if (!checkLogin()){
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            showPop(1)
        }
        findViewById<TextView>(R.id.UI_CollectIcon).setOnClickListener {
            if (!checkLogin()){
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            //收藏接口调用
            if (!::productDetailsBean.isInitialized) return@setOnClickListener
            productDetailsBean?.let {
                // Chooses the request from the current isCollect: true sends the cancel request,
                // false sends the add request. Each success handler flips isCollect locally, so
                // the next tap sends the opposite request; on a failed request isCollect and the
                // label stay as they were.
                if (productDetailsBean!!.isCollect) { //取消收藏
                    RetrofitManager
                            .getInstance()
                            .apiService()
                            .cancelProductCollect(productDetailsBean.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                // Hides the indicator shown at the end of this handler; callbacks
                                // arrive through the main-thread scheduler, so they run after this
                                // handler has returned.
                                override fun onCompleted() {
                                    hideProgress()
                                }

                                override fun onSuccess(model: ResponseBody) {
                                    ToastUtils.showShort("取消收藏")
                                    // Both states use the same drawable, so only the label text
                                    // tells them apart.
                                    findViewById<TextView>(R.id.UI_CollectIcon).text = "收藏"
                                    findViewById<TextView>(R.id.UI_CollectIcon).background =
                                            resources.getDrawable(R.drawable.rect_yellow_25)
                                    productDetailsBean!!.isCollect = false
                                }

                            })
                } else {    //添加收藏
                    RetrofitManager
                            .getInstance()
                            .apiService()
                            .addProductCollect(productDetailsBean.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                override fun onCompleted() {
                                    hideProgress()
                                }

                                override fun onSuccess(model: ResponseBody) {
                                    ToastUtils.showShort("收藏成功")
                                    findViewById<TextView>(R.id.UI_CollectIcon).apply {
                                        text = "取消收藏"
                                        background = resources.getDrawable(R.drawable.rect_yellow_25)
                                    }
                                    productDetailsBean!!.isCollect = true
                                }

                            })
                }
            }

            // Runs only when both early returns above were skipped, so no indicator appears when
            // the user is logged out or the details are not yet loaded.
            showProgress()
        }
    }

    private fun initData() {
        // A missing extra gives 0, and 0 is sent to the server as the id.
        val productId = intent.getIntExtra("productId", 0)

        showProgress()
        RetrofitManager
                .getInstance()
                .apiService()
                .getProductDetailAndBrand(productId, (application as ImapicApplication).longitude, (application as ImapicApplication).latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ProductDetailsBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ProductDetailsBean) {
                        // On failure productDetailsBean stays unset, so the collect button checks
                        // isInitialized before reading it.
                        if (model.success) {
                            val result = model.result
                            productDetailsBean = result
                            refreshUI(result)

                            //参数网络请求
                            showProgress()
                            // Nested inside the details success handler so that setBottomPopLayout
                            // receives both the parameters and the details result; a failed
                            // details response means no popup is ever built.
                            RetrofitManager
                                    .getInstance()
                                    .apiService()
                                    .getProductParas(productId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ProductParasBean>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(productParasBean: ProductParasBean) {
                                            // Takes the details from the outer response captured
                                            // by this closure, the same object stored in
                                            // productDetailsBean.
                                            setBottomPopLayout(productParasBean.result, model.result)
                                        }
                                    })
                        } else
                            ToastUtils.showShort("网络异常")
                    }
                })
    }

    /**
     * Does nothing while the popup is null. Otherwise it shows the popup at the bottom centre of
     * the root layout, sets the window alpha to 0.7, and installs a dismiss listener that sets it
     * back to 1, replacing any listener from an earlier call.
     */
    private fun showPop(mode: Int) {
        productParasPopup?.apply {
            setMode(mode)
            showAtLocation(findViewById<RelativeLayout>(R.id.UI_productDetailsRoot), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            var params = window.attributes
            params?.apply {
                alpha = 0.7f
                window.attributes = this
            }
            //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
            this.setOnDismissListener(object : PopupWindow.OnDismissListener {

                override fun onDismiss() {
                    params = window.attributes
                    params?.apply {
                        alpha = 1f
                        window.attributes = this
                    }
                }
            })
        }
    }

    /**
     * Sets the collect label from result.isCollect, configures the WebView and starts loading the
     * model page.
     */
    internal fun refreshUI(result: ProductDetailsBean.ResultBean) {
        if (result.isCollect) {
            findViewById<TextView>(R.id.UI_CollectIcon).text = "取消收藏"
            findViewById<TextView>(R.id.UI_CollectIcon).background = resources.getDrawable(R.drawable.rect_yellow_25)
        } else {
            findViewById<TextView>(R.id.UI_CollectIcon).text = "收藏"
            findViewById<TextView>(R.id.UI_CollectIcon).background = resources.getDrawable(R.drawable.rect_yellow_25)
        }
        val s = findViewById<WebView>(R.id.UI_WebView).settings
        // Applied only when SDK_INT is above 21, so API 21 itself keeps the default mixed-content
        // mode.
        if (Build.VERSION.SDK_INT > 21) s.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // JavaScript and DOM storage are enabled for the model page.
        s.javaScriptEnabled = true
        s.blockNetworkImage = false
        s.domStorageEnabled = true
        s.loadsImagesAutomatically = true

        s.setSupportZoom(true)
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        s.setBuiltInZoomControls(true)
        s.displayZoomControls = true
        // Renders the WebView on a hardware layer.
        findViewById<WebView>(R.id.UI_WebView).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The uuid value is inserted without encoding; a modelShow of "abc" ends the URL with
        // "?uuid=abc".
        val url = "${MODEL_SHOW_HOST}ios3/case/modelShow.html?uuid=${result.modelShow}"
        val webViewClient = object : WebViewClient() {
            // Any navigation the page requests triggers another load of the model URL, then the
            // base class result is returned, so the requested navigation itself is not cancelled
            // here.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(url)
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Hides the indicator once the model page has finished loading.
                hideProgress()
            }
        }

        findViewById<WebView>(R.id.UI_WebView).webViewClient = webViewClient
        findViewById<WebView>(R.id.UI_WebView).loadUrl(url)
    }

    /**
     * Each call builds a new popup that replaces the previous one, and setInitState runs before it
     * can be shown.
     */
    internal fun setBottomPopLayout(data: List<ProductParasBean.ResultBean>, result: ProductDetailsBean.ResultBean) {
        productParasPopup = ProductParasPopup(this, result, data).apply {
            setInitState()
        }
    }
}
