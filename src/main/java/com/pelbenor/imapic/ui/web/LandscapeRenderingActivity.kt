/*
 * Shows a full-screen web page in an in-app WebView, with an overlay listing the products and
 * boxes the user has liked. The page address comes from the "url" intent extra. Once a page from
 * that same origin finishes loading, the stored token is passed into the page's checkToken
 * function. The page can call back through the "android" bridge to close the screen or to open the
 * box case screen. The two like lists are fetched in parallel at start-up, and tapping an item's
 * child view toggles its like state on the server.
 */
package com.pelbenor.imapic.ui.web

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.FrameLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationInterestBoxAdapter
import com.pelbenor.imapic.adapter.InspirationInterestProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CommonV2Bean
import com.pelbenor.imapic.bean.InspirationInterestBoxBean
import com.pelbenor.imapic.bean.InspirationInterestProductBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.view.CustomWebView
import com.pelbenor.imapic.view.GridDividerItemDecoration
import com.pelbenor.imapic.view.SlowlyProgressBar
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_landscape_rendering.*

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * Creates its views in onCreate, then wires the web client and starts the requests. The product
 * and box lists are shared between the request callbacks, the click handlers and the two adapters.
 */
class LandscapeRenderingActivity : BaseActivity() {

    lateinit var webView: CustomWebView
    lateinit var slowlyProgressBar: SlowlyProgressBar
    /**
     * Passed to the product adapter at construction and later refilled in place with clear/addAll,
     * so this same list instance must be kept for the adapter to see updates.
     */
    var interestProductList = ArrayList<InspirationInterestProductBean.DataBean>()
    /**
     * Box counterpart of interestProductList, refilled in place by getLikeBoxListRequest and read
     * by the group tab handler and the overlay visibility checks.
     */
    var interestBoxList = ArrayList<InspirationInterestBoxBean.DataBean>()
    lateinit var inspirationInterestProductAdapter: InspirationInterestProductAdapter
    lateinit var inspirationInterestBoxAdapter: InspirationInterestBoxAdapter

    /**
     * initView must run before initData because initData reads the lateinit webView,
     * slowlyProgressBar and both adapters that initView assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //全屏，需在setContentView()前设置
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_landscape_rendering)

        initView()

        initData()
    }

    private fun initView() {
        // The WebView is built in code rather than inflated, and is added into UI_BottomLayout so
        // that it fills the container.
        webView = CustomWebView(this)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // 为WebView容器设置重心
        params.gravity = Gravity.RIGHT
        UI_BottomLayout.addView(
            webView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        // 设置WebView属性
        val webSettings: WebSettings = webView.getSettings()
        // The check is a strict greater-than, so on API 21 itself the mixed content mode is left
        // at the WebView default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            // 兼容模式（2）：https页面中不运行http脚本等主动内容，http图片仍可显示
            webSettings
                .setMixedContentMode(
                    android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                )

        }

        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true)

        // Together with loadsImagesAutomatically below, this lets images from the network load
        // without a separate request from the page.
        webSettings.blockNetworkImage = false
        webSettings.domStorageEnabled = true // 开启DOM storage API 功能
        webSettings.loadsImagesAutomatically = true //是否自动加载图片

        // Zoom support alone does not enable pinch zoom; builtInZoomControls turns it on, and
        // displayZoomControls also shows the on-screen buttons.
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = true

        //开启硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // 进度条
        UI_ProgressBar.max = 100
        // UI_ProgressBar was just given a max of 100, which matches the 0 to 100 range that
        // onProgressChanged later passes to this wrapper.
        slowlyProgressBar = SlowlyProgressBar(UI_ProgressBar)

        // The back button only hides the like overlay; it does not leave the page.
        UI_Back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UI_InterestLayout.visibility = View.GONE
            }
        })

        // Switches to the product tab: it highlights its label, swaps which grid is visible, and
        // shows the empty placeholder when the product list has no items.
        UI_InterestProduct.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UI_InterestProduct.setTextColor(resources.getColor(R.color.black))
                UI_InterestGroup.setTextColor(resources.getColor(R.color.text_black_3))
                UI_InterestProductRecyclerView.visibility = View.VISIBLE
                UI_InterestGroupRecyclerView.visibility = View.GONE
                if (interestProductList.size > 0) {
                    UI_DefaultLayout.visibility = View.GONE
                } else {
                    UI_DefaultLayout.visibility = View.VISIBLE
                }
            }
        })

        // Mirror of the product tab handler. It shows the box grid and sets the empty placeholder
        // from interestBoxList instead.
        UI_InterestGroup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UI_InterestProduct.setTextColor(resources.getColor(R.color.text_black_3))
                UI_InterestGroup.setTextColor(resources.getColor(R.color.black))
                UI_InterestProductRecyclerView.visibility = View.GONE
                UI_InterestGroupRecyclerView.visibility = View.VISIBLE
                if (interestBoxList.size > 0) {
                    UI_DefaultLayout.visibility = View.GONE
                } else {
                    UI_DefaultLayout.visibility = View.VISIBLE
                }
            }
        })

        UI_InterestUser.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UI_InterestLayout.visibility = View.GONE
            }
        })

        //Product
        inspirationInterestProductAdapter = InspirationInterestProductAdapter(this, interestProductList)
        val productAdapter = inspirationInterestProductAdapter
        // Toggles the like state of the tapped product. An isLike of 0 sends
        // addProductCollectLike, and any other value sends cancelProductCollect. The local flag
        // and that single row are updated only after the server reports success.
        productAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (interestProductList[position].isLike == 0) {
                    showProgress()
                    RetrofitManager.getInstance().apiService().addProductCollectLike(
                        interestProductList[position].productId
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                // The raw body is read once with string() and parsed by hand. A
                                // missing "success" key reads as false, so the "msg" text is
                                // toasted instead of the row being updated.
                                val bean = JSONObject(model.string())
                                if (bean.optBoolean("success")) {
                                    // Example: a product with isLike 0 is tapped, the server
                                    // returns success true, the item becomes 1, and only that row
                                    // is redrawn.
                                    interestProductList[position].isLike = 1
                                    productAdapter.notifyItemChanged(position)
                                } else {
                                    ToastUtils.showShort(bean.optString("msg"))
                                }
                            }
                        })
                } else {
                    showProgress()
                    RetrofitManager.getInstance().apiService().cancelProductCollect(
                        interestProductList[position].productId
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                val bean = JSONObject(model.string())
                                if (bean.optBoolean("success")) {
                                    interestProductList[position].isLike = 0
                                    productAdapter.notifyItemChanged(position)
                                } else {
                                    ToastUtils.showShort(bean.optString("msg"))
                                }
                            }
                        })
                }
            }

        }
        UI_InterestProductRecyclerView.adapter = inspirationInterestProductAdapter
        // Products are laid out in two columns, with a divider decoration between cells.
        UI_InterestProductRecyclerView.layoutManager = GridLayoutManager(this, 2)
        UI_InterestProductRecyclerView.addItemDecoration(
                GridDividerItemDecoration(1, Color.parseColor("#cecece")))

        //Group
        inspirationInterestBoxAdapter = InspirationInterestBoxAdapter(this, interestBoxList)
        val boxAdapter = inspirationInterestBoxAdapter
        // Same toggle as for products, but it goes through collectionLike and cancelBoxCollection,
        // keyed by boxId. Any call that reaches onSuccess flips the flag, because CommonV2Bean is
        // not checked for a success field here.
        boxAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (interestBoxList[position].isLike == 0) {
                    showProgress()
                    RetrofitManager.getInstance().apiService().collectionLike(
                        interestBoxList[position].boxId
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<CommonV2Bean>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: CommonV2Bean) {
                                interestBoxList[position].isLike = 1
                                boxAdapter.notifyItemChanged(position)
                            }
                        })
                } else {
                    showProgress()
                    RetrofitManager.getInstance().apiService().cancelBoxCollection(
                        interestBoxList[position].boxId
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<CommonV2Bean>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: CommonV2Bean) {
                                interestBoxList[position].isLike = 0
                                boxAdapter.notifyItemChanged(position)
                            }
                        })
                }
            }

        }
        UI_InterestGroupRecyclerView.adapter = inspirationInterestBoxAdapter
        UI_InterestGroupRecyclerView.layoutManager = GridLayoutManager(this, 2)
    }

    private fun initData() {
        // This may be null if the extra is missing. In that case isSameOrigin returns false and no
        // token is ever sent to the page.
        val url = intent.getStringExtra("url")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(p0: com.tencent.smtt.sdk.WebView?, p1: String?, p2: Bitmap?) {
                super.onPageStarted(p0, p1, p2)
                slowlyProgressBar.onProgressStart()
            }

            override fun onPageFinished(p0: com.tencent.smtt.sdk.WebView?, p1: String?) {
                // The token is injected only when the finished page matches the starting url in
                // scheme, host and port. Any other page just clears the progress indicator.
                if (!isSameOrigin(url, p1)) {
                    hideProgress()
                    super.onPageFinished(p0, p1)
                    return
                }
                // The script is posted to the WebView's queue so it runs after the current
                // callback returns. The token is placed inside single quotes as the one argument
                // to checkToken.
                webView.post( object : Runnable {
                    override fun run() {
                        webView.evaluateJavascript("javascript:checkToken('" +
                                SPUtils.getInstance().getString("token") + "')",
                                object : ValueCallback<String> {
                                    override fun onReceiveValue(value: String?) {
                                        // value 是 JS 方法的返回结果
                                        LogUtils.i("JS方法回调$value")
                                        // The result callback switches to the UI thread before
                                        // calling hideProgress, so the indicator is not touched
                                        // from another thread.
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                hideProgress()
                                            }
                                        })
                                    }
                                })
                    }
                })
                super.onPageFinished(p0, p1)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Confirming the result lets the page's alert() call return. Returning true marks the
            // alert as handled, so the message appears only as a long toast.
            override fun onJsAlert(view: com.tencent.smtt.sdk.WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // 直接确认 JS 弹窗，改用 Toast 显示内容
                if (result != null) {
                    result.confirm()
                }
                ToastUtils.showLong(message ?: "")
                return true
            }

            override fun onProgressChanged(p0: com.tencent.smtt.sdk.WebView?, newProgress: Int) {
                super.onProgressChanged(p0, newProgress)
                // The bar is made visible again on each progress event, in case it was hidden
                // after an earlier load.
                if (UI_ProgressBar.visibility == View.GONE) {
                    UI_ProgressBar.visibility = View.VISIBLE
                }
                slowlyProgressBar.onProgressChange(newProgress)
            }
        }
        webView.loadUrl(url)
        // Registers the bridge under the name "android", so page script calls it as
        // android.callBack() or android.getPhoto().
        webView.addJavascriptInterface(AndroidBridge(), "android")

        // The two requests are started together and may finish in either order. Each one therefore
        // recomputes the overlay visibility from both lists.
        getLikeProductsRequest()
        getLikeBoxListRequest()
    }

    /**
     * Compares scheme and host case-insensitively, and compares ports exactly. Uri.getPort gives
     * -1 when no port is written, so an explicit 443 against none gives 443 against -1 and the
     * check fails. If the expected address has no scheme or host, the result is false.
     */
    private fun isSameOrigin(expected: String?, actual: String?): Boolean {
        if (expected == null || actual == null) return false
        val first = Uri.parse(expected)
        val second = Uri.parse(actual)
        val scheme: String = first.scheme ?: return false
        val host: String = first.host ?: return false
        return scheme.equals(second.scheme ?: "", true) &&
                host.equals(second.host ?: "", true) &&
                first.port == second.port
    }

    private fun getLikeProductsRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService().getLikeProducts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationInterestProductBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                // Only a success value of 1 replaces the list. Any other value leaves the old
                // items in place and toasts Message.
                override fun onSuccess(model: InspirationInterestProductBean) {
                    if (model.success == 1) {
                        interestProductList.clear()
                        interestProductList.addAll(model.Data)
                        inspirationInterestProductAdapter.notifyDataSetChanged()
                        // This sets the empty placeholder from the product list regardless of
                        // which tab is currently shown.
                        if (interestProductList.size > 0) {
                            UI_DefaultLayout.visibility = View.GONE
                        } else {
                            UI_DefaultLayout.visibility = View.VISIBLE
                        }
                        // The overlay appears when either list has items, and is hidden only when
                        // both are empty.
                        if (interestBoxList.size > 0 || interestProductList.size > 0) {
                            UI_InterestLayout.visibility = View.VISIBLE
                        } else {
                            UI_InterestLayout.visibility = View.GONE
                        }
                    } else {
                        ToastUtils.showShort(model.Message)
                    }
                }

            })
    }

    private fun getLikeBoxListRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService().getLikeBoxList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationInterestBoxBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: InspirationInterestBoxBean) {
                    // Unlike the product callback, this does not touch UI_DefaultLayout. The group
                    // placeholder is set only when its tab is tapped.
                    if (model.success == 1) {
                        interestBoxList.clear()
                        interestBoxList.addAll(model.Data)
                        inspirationInterestBoxAdapter.notifyDataSetChanged()
                        if (interestBoxList.size > 0 || interestProductList.size > 0) {
                            UI_InterestLayout.visibility = View.VISIBLE
                        } else {
                            UI_InterestLayout.visibility = View.GONE
                        }
                    } else {
                        ToastUtils.showShort(model.Message)
                    }
                }

            })
    }

    /**
     * Any key press reaches this method and ends the screen with RESULT_OK, before the default key
     * handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        setResult(Activity.RESULT_OK)
        finish()
        return super.onKeyDown(keyCode, event)
    }

    inner class AndroidBridge {
        @JavascriptInterface
        fun callBack() {
            // Lets the page close this screen with the same RESULT_OK result that a key press
            // produces.
            setResult(Activity.RESULT_OK)
            finish()
        }

        //跳转到 LandscapeBoxCaseActivity
        @JavascriptInterface
        fun getPhoto() {
            // Opens the box case screen on top of this one without extras, so this page stays open
            // beneath it.
            ActivityUtils.startActivity(LandscapeBoxCaseActivity::class.java)
        }
    }
}
