/*
 * Shows a full-screen web page in a custom WebView and lets page script call into the activity
 * through the bridge registered as "android", which can close the screen, open a 3D page, place an
 * order, open a case list, post a rendering event or write logs. A radial menu over the page fans
 * out three text buttons: collection, single product and combination. Each button fires a Retrofit
 * request that runs on the IO scheduler and delivers on the main thread, with showProgress before
 * it and hideProgress when it completes. Geometry for a uuid is fetched, parsed by hand from
 * nested JSON into ItemGeometryBean, serialized again with Gson and cached in itemGeometryBeanMap
 * under that uuid. onCreate must run initView before initData, because initData configures the
 * WebView and the progress wrapper that initView creates.
 */
package com.pelbenor.imapic.ui.web

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.BounceInterpolator
import android.webkit.JavascriptInterface
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuMyCollectionProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ConOrderBaen
import com.pelbenor.imapic.bean.ItemGeometryBean
import com.pelbenor.imapic.bean.MenuBoxChildBean
import com.pelbenor.imapic.bean.MenuMyCollectionProductBean
import com.pelbenor.imapic.bean.MenuProductDetailBean
import com.pelbenor.imapic.bean.SubmitOrderProductBean
import com.pelbenor.imapic.bean.TempBean
import com.pelbenor.imapic.config.GuideRendering720Event
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.pelbenor.imapic.utils.ZLogUtils
import com.pelbenor.imapic.view.CustomWebView
import com.pelbenor.imapic.view.SlowlyProgressBar
import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Its mutable fields are shared by the menu click handlers, the request methods, the response
 * observers that are handed this activity, and the script bridge, so changing a field's meaning
 * affects all of them.
 */
class LandscapeGuideWebViewActivity : BaseActivity() {

    /**
     * Built in code by initView rather than inflated from the layout, so every later use
     * (settings, clients, lifecycle, back key) depends on initView having run first.
     */
    lateinit var webView: CustomWebView
    /**
     * Read from the "url3D" intent extra. callCanvas opens it only when it is neither null nor
     * empty, so without the extra that bridge call does nothing.
     */
    var url3D: String? = null
    /**
     * Wraps UI_ProgressBar. onProgressChanged feeds it page-load progress, and onDestroy releases
     * it after the WebView is torn down.
     */
    lateinit var slowlyProgressBar: SlowlyProgressBar
    /**
     * Flipped only in the animation end listeners, not when a tap starts an animation, so it
     * reflects the last finished open or close rather than one still running.
     */
    var isMenuOpen: Boolean = false
    var startDrag: Boolean = false
    lateinit var firstMenuView: View
    lateinit var secondMenuView: View
    var productParentId = "" //单体产品类型
    var productBrandId = "" //单体产品品牌
    var productTypeId = "" //单体产品室内,室外...
    var productName = ""//单体产品搜索关键字
    var boxParentId = "" //器物分类
    var boxLayoutId = "" //户型ID
    var boxColorId = "" //家居颜色ID
    /**
     * Kept as a string because it is passed through to the request as text.
     * getSingleProductSubRequest uses the same literal as its default roomSize.
     */
    var boxRoomSize = "35.691082088024565"//家居器物室内面积
    var currentClickItemType = 0//当前点击的Item类型,产品还是器物
    var currentMenuItem = 0 //当前点击侧滑栏的菜单,收藏 单体产品 组合产品
    var isAddGridDivider = false
    /**
     * Filled in initView in the fixed order collection, single product, combination. The index in
     * this list decides each button's angle in the fan animations.
     */
    var textViews = ArrayList<TextView>()
    var singleProductList = ArrayList<MenuBoxChildBean.ListBean>()
    var combinationList = ArrayList<MenuProductDetailBean.ListBean>()
    /**
     * Maps a request uuid to the Gson JSON of that item's ItemJson. A second response for the same
     * uuid replaces the earlier entry.
     */
    var itemGeometryBeanMap = HashMap<String, String>()
    /**
     * getitemgeometryRequest lowers it by one per successful response, and its onCompleted hides
     * the progress indicator only once the count is below 1.
     */
    var renderingSum = 0  // 渲染中的数量,渲染完成-1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen flag is applied before setContentView, so the content view is installed
        // into a window that is already full-screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_guide_web_view)
        // initView must come first: initData sets clients on webView and relies on
        // slowlyProgressBar, both of which initView creates.
        initView()
        initData()
    }

    private fun initView() {
        // The WebView is created here and added to UI_BottomLayout with MATCH_PARENT in both
        // directions, so it fills that container.
        webView = CustomWebView(this)
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply { gravity = Gravity.RIGHT }
        findViewById<FrameLayout>(R.id.UI_BottomLayout)!!.addView(
            webView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // Mixed content is allowed only on API levels above 21, where the mixedContentMode
        // property is set. Older devices keep the WebView default.
        val ws = webView!!.settings
        if (Build.VERSION.SDK_INT > 21) {
            // 允许混合内容
            ws.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // JavaScript must be on both for the page itself and for the "android" bridge that
        // initData registers.
        ws.javaScriptEnabled = true
        ws.blockNetworkImage = false
        //--是否开启dom存储 API
        ws.domStorageEnabled = true
        //--设置自动加载图片
        ws.loadsImagesAutomatically = true
        //--允许使用缩放
        ws.setSupportZoom(true)
        // Built-in zoom with the on-screen zoom controls shown, on top of setSupportZoom(true)
        // above.
        ws.builtInZoomControls = true
        ws.displayZoomControls = true
        // The WebView is drawn into a hardware layer.
        val layerType = View.LAYER_TYPE_HARDWARE
        webView!!.setLayerType(layerType, null)

        // A maximum of 100 matches the 0–100 newProgress values that onProgressChanged forwards to
        // slowlyProgressBar.
        findViewById<ProgressBar>(R.id.UI_ProgressBar)!!.max = 100
        slowlyProgressBar = SlowlyProgressBar(findViewById<ProgressBar>(R.id.UI_ProgressBar))

        // The UI_Menu container starts hidden and nothing shown in this class makes it visible
        // again.
        findViewById<FrameLayout>(R.id.UI_Menu)!!.visibility = View.GONE
        // The add order fixes each button's index, and so its angle, in showOpenAnim and
        // showCloseAnim.
        textViews.add(findViewById<TextView>(R.id.UI_TvCollection))
        textViews.add(findViewById<TextView>(R.id.UI_TvSingleProduct))
        textViews.add(findViewById<TextView>(R.id.UI_TvCombination))
        firstMenuView = findViewById(R.id.UI_FirstLayout)
        secondMenuView = findViewById(R.id.UI_secondLayout)
        //侧滑栏打开关闭动画
        findViewById<ImageView>(R.id.UI_IvMenu).setOnClickListener {
            if (!isMenuOpen) {
                showOpenAnim()
                findViewById<ImageView>(R.id.UI_IvMenu).setImageResource(R.drawable.icon_web_menu_close)
            } else {
                showCloseAnim()
                findViewById<ImageView>(R.id.UI_IvMenu).setImageResource(R.drawable.icon_web_menu_add)
            }
        }
        //侧滑栏收藏方式选择
        findViewById<TextView>(R.id.UI_TvCollection).setOnClickListener {
            secondMenuView.visibility = View.VISIBLE
            //获取收藏器物列表
            getCollectionBoxRequest()
            (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubProduct) as CheckedTextView).isChecked =
                false
            (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubBox) as CheckedTextView).isChecked =
                true
            (secondMenuView.findViewById<View>(R.id.UI_ProductSubLayout) as NestedScrollView).visibility =
                View.GONE
            (secondMenuView.findViewById<View>(R.id.UI_BoxSubLayout) as NestedScrollView).visibility =
                View.GONE
            (secondMenuView.findViewById<View>(R.id.UI_CollectionSubLayout) as NestedScrollView).visibility =
                View.VISIBLE
        }
        //侧滑栏单体选择
        findViewById<TextView>(R.id.UI_TvSingleProduct).setOnClickListener {
            // The request starts before the panel is shown. Its result arrives later on the main
            // thread through SingleProductRequestObserver.
            getSingleProductRequest()
            (firstMenuView.findViewById<View>(R.id.UI_FirstRecyclerViewProductMenu) as RecyclerView).visibility =
                View.GONE
            (firstMenuView.findViewById<View>(R.id.UI_FirstRecyclerViewBoxMenu) as RecyclerView).visibility =
                View.VISIBLE
            firstMenuView.visibility = View.VISIBLE
        }
        //侧滑栏组合选择
        findViewById<TextView>(R.id.UI_TvCombination).setOnClickListener {
            // Combination requests item categories and shows UI_FirstRecyclerViewProductMenu while
            // hiding the box-menu list.
            getCombinationRequest()
            (firstMenuView.findViewById<View>(R.id.UI_FirstRecyclerViewProductMenu) as RecyclerView).visibility =
                View.VISIBLE
            (firstMenuView.findViewById<View>(R.id.UI_FirstRecyclerViewBoxMenu) as RecyclerView).visibility =
                View.GONE
            firstMenuView.visibility = View.VISIBLE
        }

        // The product tab loads collected products. Both tabs show the same
        // UI_CollectionSubLayout; which list inside it is visible is decided in
        // getCollectionProductRequest.
        secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvCollectionSubProduct)
            .setOnClickListener {
                getCollectionProductRequest()
                (secondMenuView.findViewById<View>(R.id.UI_ProductSubLayout) as NestedScrollView).visibility =
                    View.GONE
                (secondMenuView.findViewById<View>(R.id.UI_BoxSubLayout) as NestedScrollView).visibility =
                    View.GONE
                (secondMenuView.findViewById<View>(R.id.UI_CollectionSubLayout) as NestedScrollView).visibility =
                    View.VISIBLE
                (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubProduct) as CheckedTextView).isChecked =
                    true
                (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubBox) as CheckedTextView).isChecked =
                    false
            }
        // The box tab repeats the collection button's steps without reopening the panel: it
        // requests collected boxes and checks only the box tab.
        secondMenuView.findViewById<CheckedTextView>(R.id.UI_TvCollectionSubBox)
            .setOnClickListener {
                getCollectionBoxRequest()

                (secondMenuView.findViewById<View>(R.id.UI_ProductSubLayout) as NestedScrollView).visibility =
                    View.GONE
                (secondMenuView.findViewById<View>(R.id.UI_BoxSubLayout) as NestedScrollView).visibility =
                    View.GONE
                (secondMenuView.findViewById<View>(R.id.UI_CollectionSubLayout) as NestedScrollView).visibility =
                    View.VISIBLE
                (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubProduct) as CheckedTextView).isChecked =
                    false
                (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubBox) as CheckedTextView).isChecked =
                    true
            }
        // Tapping the panel's name header clears both tab checks and hides the second panel.
        // Nothing is re-requested until a tab or the collection button is tapped again.
        secondMenuView.findViewById<TextView>(R.id.UI_TvCollectionSubName).setOnClickListener {
            (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubProduct) as CheckedTextView).isChecked =
                false
            (secondMenuView.findViewById<View>(R.id.UI_TvCollectionSubBox) as CheckedTextView).isChecked =
                false
            secondMenuView.visibility = View.GONE
        }
    }

    private fun showOpenAnim() {
        // The buttons are made visible before animating, because showCloseAnim leaves them GONE
        // and a GONE view would not show the fade-in.
        findViewById<TextView>(R.id.UI_TvCollection).visibility = View.VISIBLE
        findViewById<TextView>(R.id.UI_TvSingleProduct).visibility = View.VISIBLE
        findViewById<TextView>(R.id.UI_TvCombination).visibility = View.VISIBLE

        for (i in 0 until textViews.size) {
            // 以菜单按钮为圆心，半径80dp，每个item相隔45度展开
            val animatorSet = AnimatorSet()
            // The angle is i*3*0.2617993877991494 radians: about 0 for i=0, 0.785 for i=1 and
            // 1.571 for i=2. Both sine and cosine are negated.
            val sin = -Math.sin(i * 3 * 0.2617993877991494)
            val cos = -Math.cos(i * 3 * 0.2617993877991494)
            // Worked through with radius 80dp: i=0 gives (0, -80dp), straight up; i=1 gives about
            // (-56.6dp, -56.6dp), up and left; i=2 gives about (-80dp, 0), left. Negative
            // translations move a view left or up.
            val distanceX = 80.dp2px(this) * sin
            val distanceY = 80.dp2px(this) * cos
            // Each button starts at 25% of its final offset, for example -20dp up for i=0, and
            // moves out to the full offset while fading from 0 to 1.
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                    textViews[i],
                    "translationX",
                    (distanceX * 0.25).toFloat(),
                    distanceX.toFloat()
                ),
                ObjectAnimator.ofFloat(
                    textViews[i],
                    "translationY",
                    (distanceY * 0.25).toFloat(),
                    distanceY.toFloat()
                ),
                ObjectAnimator.ofFloat(textViews[i], "alpha", 0f, 1f).setDuration(2000)
            )
            animatorSet.interpolator = BounceInterpolator()
            // setDuration returns the set, and the set's 500 ms replaces the duration of every
            // child animator, the 2000 ms alpha included. The set then starts after a 100 ms
            // delay.
            animatorSet.setDuration(500).startDelay = 100
            animatorSet.start()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {
                }

                // Each of the three sets has its own listener, so isMenuOpen is set to true three
                // times, once per finished button.
                override fun onAnimationEnd(p0: Animator?) {
                    isMenuOpen = true
                }

                override fun onAnimationCancel(p0: Animator?) {
                }

                override fun onAnimationStart(p0: Animator?) {
                }

            })

        }
        // The menu icon turns from 0 to 90 degrees over 300 ms with a bounce, running alongside
        // the button animations.
        val rotation = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.UI_IvMenu), "rotation", 0f, 90f)
        rotation.duration = 300
        rotation.interpolator = BounceInterpolator()
        rotation.start()
    }

    private fun showCloseAnim() {
        // Mirrors showOpenAnim with the same angles and radius, but with no start delay and the
        // set's default interpolator.
        for (i in 0 until textViews.size) {
            // 以菜单按钮为圆心，从半径80dp处收回
            val animatorSet = AnimatorSet()
            val sin = -Math.sin(i * 3 * 0.2617993877991494)
            val cos = -Math.cos(i * 3 * 0.2617993877991494)
            val distanceX = 80.dp2px(this) * sin
            val distanceY = 80.dp2px(this) * cos
            // Each button moves from its full offset back to 25% of it while fading from 1 to 0.
            // The set's 500 ms again overrides the alpha animator's own 2000 ms.
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                    textViews[i],
                    "translationX",
                    distanceX.toFloat(),
                    (distanceX * 0.25).toFloat()
                ),
                ObjectAnimator.ofFloat(
                    textViews[i],
                    "translationY",
                    distanceY.toFloat(),
                    (distanceY * 0.25).toFloat()
                ),
                ObjectAnimator.ofFloat(textViews[i], "alpha", 1f, 0f).setDuration(2000)
            )
            animatorSet.setDuration(500).start()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {
                }

                // Hiding all three buttons when an item finishes makes them GONE, so they stop
                // taking taps while invisible. The state change repeats once per button, as in
                // showOpenAnim.
                override fun onAnimationEnd(p0: Animator?) {
                    findViewById<TextView>(R.id.UI_TvCollection).visibility = View.GONE
                    findViewById<TextView>(R.id.UI_TvSingleProduct).visibility = View.GONE
                    findViewById<TextView>(R.id.UI_TvCombination).visibility = View.GONE
                    isMenuOpen = false
                }

                override fun onAnimationCancel(p0: Animator?) {
                }

                override fun onAnimationStart(p0: Animator?) {
                }

            })
        }
        // The icon rotation is the same 0 to 90 degree, 300 ms bounce used when opening.
        val rotation = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.UI_IvMenu), "rotation", 0f, 90f)
        rotation.duration = 300
        rotation.interpolator = BounceInterpolator()
        rotation.start()
    }

    private fun initData() {
        // The "url" extra goes straight to loadUrl below. "url3D" is kept for the bridge's
        // callCanvas.
        val url = intent.getStringExtra("url")
        url3D = intent.getStringExtra("url3D")

        // The anonymous subclass adds nothing to InitDataWebViewClient; it only passes this
        // activity to it.
        webView!!.webViewClient = object :
            InitDataWebViewClient(this@LandscapeGuideWebViewActivity) {
        }

        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                webView: WebView?,
                url: String?,
                message: String?,
                jsResult: JsResult?
            ): Boolean {
                // Confirming the JsResult lets the page's alert call return. Returning true tells
                // the WebView the alert was handled, so the message appears only as a long toast.
                if (jsResult != null)
                    jsResult.confirm()
                // A null message shows an empty toast rather than being skipped.
                ToastUtils.showLong(message ?: "")
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Makes the progress bar visible again if it was GONE, then hands the new value to
                // slowlyProgressBar, which drives what the bar shows.
                if (findViewById<ProgressBar>(R.id.UI_ProgressBar)!!.visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.UI_ProgressBar)!!.visibility = View.VISIBLE
                }
                slowlyProgressBar.onProgressChange(newProgress)
            }

        }

        // The page is loaded first and the bridge object is registered afterwards. Each initData
        // call creates a new AndroidBridge bound to this activity.
        webView!!.loadUrl(url)
        webView.addJavascriptInterface(
            AndroidBridge(),
            "android"
        ) // 设置 Android 在window对象的JSBridge名字即 window.android.methodName();
    }

    override fun onPause() {
        super.onPause()
        // Forwards the activity pause to the WebView so the page's own processing is paused along
        // with the activity.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Forwards the activity resume to the WebView, matching the pause in onPause.
        webView!!.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from UI_BottomLayout before destroy. If either step throws, the
        // activity calls finish instead of crashing, and slowlyProgressBar is still released
        // afterwards.
        try {
            if (webView != null) {
                findViewById<FrameLayout>(R.id.UI_BottomLayout)!!.removeView(webView)
                webView!!.destroy()
            }
        } catch (e: Exception) {
            finish()
        }
        slowlyProgressBar.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key first walks the WebView's own history. Only when there is no earlier page
        // does it fall through to the default handling, which closes the activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) {
            webView!!.goBack()
            true
        } else super.onKeyDown(keyCode, event)
    }


    /**
     * 生成订单
     */
    private fun submitOrder(jsonProduct: String) {
        // The JSONObject constructor throws JSONException on malformed text. Missing keys fall
        // back: optInt gives 0, optDouble gives NaN and optString gives an empty string.
        val json = JSONObject(jsonProduct)
        val productInfo = ArrayList<String>()
        val productInfoz = ArrayList<SubmitOrderProductBean>()

        // Builds a single order line with quantity 1, whose Parameter list holds just the product
        // Id read from "Id".
        val submitOrderProductBean = SubmitOrderProductBean()
        submitOrderProductBean.ProductId = json.optInt("Id")
        submitOrderProductBean.Number = 1
        val parameterList = ArrayList<Int>()
        parameterList.add(json.optInt("Id"))
        submitOrderProductBean.Parameter = parameterList
        submitOrderProductBean.Price = json.optDouble("Price")
        submitOrderProductBean.ProductImage = json.optString("ProductImage")
        submitOrderProductBean.BrandId = json.optString("BrandId")
        submitOrderProductBean.BrandName = json.optString("BrandName")
        submitOrderProductBean.ProductName = json.optString("ProductName")
        productInfoz.add(submitOrderProductBean)
        productInfo.add(Gson().toJson(submitOrderProductBean))

        // The order is sent with an empty AddressId and exactly one product line.
        val tempBean = TempBean()
        tempBean.AddressId = ""
        tempBean.ProductInfo = productInfoz

        // This is the only request in the class whose subscription is added to
        // compositeDisposable. It runs on the IO scheduler and is observed on the main thread.
        compositeDisposable.add(RetrofitManager.getInstance().apiService().addOrderGreen(tempBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<ConOrderBaen>() {
                override fun onComplete() {
                    hideProgress()
                }

                // On success this opens OrderPayActivity with the returned order ids (cast to
                // Serializable), the amount, and a CartId list holding the product Id. Otherwise
                // it shows a network error toast.
                override fun onNext(OrderBean: ConOrderBaen) {
                    if (OrderBean.success) {
                        val intlist = ArrayList<Int>()

                        intlist.add(json.optInt("Id"))
                        val intent = Intent()
                        intent.putExtra("OrderIds", OrderBean.result.orderId as Serializable)
                        intent.putExtra("Amount", OrderBean.result.amount)
                        intent.putExtra("CartId", intlist)
                        intent.setClass(this@LandscapeGuideWebViewActivity, OrderPayActivity::class.java)
                        ActivityUtils.startActivity(intent)
                    } else {
                        ToastUtils.showLong("网络异常")
                    }
                }

                // Errors are logged with the "addOrder" prefix, the progress indicator is hidden
                // and the same network error toast is shown.
                override fun onError(e: Throwable) {
                    LogUtils.i("addOrder" + e.message)
                    hideProgress()
                    ToastUtils.showLong("网络异常")
                }
            }))
    }


    private fun getSingleProductRequest() {
        // Fetches the top-level single product categories with category(0).
        // SingleProductRequestObserver receives this activity and handles the result.
        showProgress()
        RetrofitManager.getInstance().apiService().category(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SingleProductRequestObserver(this@LandscapeGuideWebViewActivity))
    }

    /**
     * Internal so that code holding this activity can run a filtered query. Leaving roomSize out
     * sends the same literal as boxRoomSize's starting value.
     */
    internal fun getSingleProductSubRequest(
        parentId: String,
        layoutId: String,
        colorId: String,
        roomSize: String = "35.691082088024565"
    ) {
        showProgress()
        // The call sends fixed values 0 and 20, empty strings in the third and seventh positions,
        // and the given parent, layout, color and room size.
        RetrofitManager.getInstance().apiService()
            .list(0, 20, "", parentId, layoutId, colorId, "", roomSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SingleProductSubRequestObserver(this@LandscapeGuideWebViewActivity))
    }

    /**
     * Notified by getCollectionRequest and getCancelCollectionRequest after a successful call, so
     * the caller can refresh its own state.
     */
    interface OnBoxCollectionCallBack {
        fun boxCollectionCallBack()
    }

    internal fun getSingleProductSubLayoutRequest(parentId: String) {
        showProgress()
        // Loads layouts for parentId. The same parentId is also handed to the observer, which gets
        // it with the result.
        RetrofitManager.getInstance().apiService().layout(parentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SingleProductSubLayoutObserver(this@LandscapeGuideWebViewActivity, parentId))
    }

    internal fun getSingleProductSubColorRequest(parentId: String) {
        showProgress()
        // Property() takes no arguments. parentId only reaches
        // SingleProductSubColorRequestObserver, not the request.
        RetrofitManager.getInstance().apiService().Property()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SingleProductSubColorRequestObserver(this@LandscapeGuideWebViewActivity, parentId))
    }

    private fun getCombinationRequest() {
        showProgress()
        // Loads top-level combination categories with ItemCategory(0), handled by
        // CombinationRequestObserver.
        RetrofitManager.getInstance().apiService().ItemCategory(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CombinationRequestObserver(this@LandscapeGuideWebViewActivity))
    }

    /**
     * Leaving name out sends an empty search keyword. The query uses the fixed values 1 and 20
     * ahead of the filters.
     */
    internal fun getCombinationSubRequest(
        parentId: String,
        brandId: String,
        typeId: String,
        name: String = ""
    ) {
        showProgress()
        RetrofitManager.getInstance().apiService()
            .ItemList(1, 20, parentId, brandId, typeId, name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CombinationSubRequestObserver(this@LandscapeGuideWebViewActivity))
    }


    internal fun getCombinationBrandRequest(parentId: Int) {
        showProgress()
        // Fetches brands for parentId. The Int id is also passed to CombinationBrandObserver.
        RetrofitManager.getInstance().apiService().ItemBrand(parentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CombinationBrandObserver(this@LandscapeGuideWebViewActivity, parentId))
    }


    internal fun getCombinationClassificationRequest(parentId: Int) {
        showProgress()
        // Fetches second-level categories for parentId with a fixed 0 as the second argument.
        // CombinationClassificationObserver receives parentId too.
        RetrofitManager.getInstance().apiService().ItemSndCategory(parentId, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CombinationClassificationObserver(this@LandscapeGuideWebViewActivity, parentId))
    }

    private fun getCollectionProductRequest() {
        showProgress()
        // The stored "token" from SPUtils is sent with the fixed values 0 and 20.
        RetrofitManager.getInstance().apiService()
            .MyProductCollectionForIpad(0, 20, SPUtils.getInstance().getString("token"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<MenuMyCollectionProductBean>() {
                override fun onSuccess(model: MenuMyCollectionProductBean) {
                    // The result list is cast to ArrayList for the adapter, then shown in a
                    // two-column grid. The box collection list is hidden, so only one collection
                    // list is visible at a time.
                    val menuMyCollectionProductAdapter =
                        MenuMyCollectionProductAdapter(
                            this@LandscapeGuideWebViewActivity,
                            model.Data.List as ArrayList<MenuMyCollectionProductBean.ListBean>
                        )
                    secondMenuView.findViewById<RecyclerView>(R.id.UI_CollectionSubConditionsProduct)
                        .apply {
                            adapter = menuMyCollectionProductAdapter
                            layoutManager = GridLayoutManager(this@LandscapeGuideWebViewActivity, 2)
                            // Nested scrolling is turned off on this RecyclerView, so it does not
                            // run its own nested scroll inside the panel.
                            isNestedScrollingEnabled = false
                            visibility = View.VISIBLE
                        }
                    (secondMenuView.findViewById<View>(R.id.UI_CollectionSubConditionsBox) as RecyclerView).visibility =
                        View.GONE
                }

                override fun onCompleted() {
                    hideProgress()
                }

            })
    }

    private fun getCollectionBoxRequest() {
        showProgress()
        // Collected boxes use the fixed values 1 and 20 plus the token. CollectionBoxObserver
        // receives this activity and handles the result.
        RetrofitManager.getInstance().apiService()
            .MyCollection(1, 20, SPUtils.getInstance().getString("token"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CollectionBoxObserver(this@LandscapeGuideWebViewActivity))
    }

    internal fun getCollectionRequest(boxId: Int, callBack: OnBoxCollectionCallBack) {
        showProgress()
        // Collects boxId for the stored token. Only a successful response notifies callBack.
        // onCompleted hides the progress indicator, matching the showProgress above.
        RetrofitManager.getInstance().apiService()
            .Collection(boxId, SPUtils.getInstance().getString("token"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {

                override fun onSuccess(model: ResponseBody) {
                    callBack.boxCollectionCallBack()
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

    internal fun getCancelCollectionRequest(boxId: Int, callBack: OnBoxCollectionCallBack) {
        showProgress()
        // The inverse of getCollectionRequest: it cancels the collection of boxId and notifies
        // callBack on success.
        RetrofitManager.getInstance().apiService()
            .CancelCollection(boxId, SPUtils.getInstance().getString("token"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onSuccess(model: ResponseBody) {
                    callBack.boxCollectionCallBack()
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

    /**
     * Fetches one item's geometry by uuid. Every nested section is read through optString, which
     * gives an empty string for a missing key, so absent sections are skipped; present ones come
     * back as JSON text and are parsed again with JSONObject or JSONArray.
     */
    internal fun getitemgeometryRequest(uuid: String) {
        showProgress()
        RetrofitManager.getInstance().apiService()
            .getitemgeometry(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {

                override fun onSuccess(model: ResponseBody) {
                    // The counter drops before any parsing, so it falls by one for every
                    // successful response whatever the body holds.
                    renderingSum -= 1
                    // The body is read once into responseStr. That text is parsed here and later
                    // written to file unchanged.
                    val responseStr = model.string()
                    val mResult = JSONObject(responseStr)
                    // Only a "success" value of 1 goes on to parsing. Any other value shows the
                    // server's "Message" as a short toast and caches nothing.
                    val resultCode = mResult.optInt("success")
                    if (resultCode == 1) {
                        // Nothing is cached when "Data" is missing or empty, even with success 1.
                        if (!(mResult.optString("Data")).isNullOrEmpty()) {
                            val resultObject = JSONObject(mResult.optString("Data"))
                            val anything3DBean = ItemGeometryBean()
                            anything3DBean.Name = resultObject.optString("Name")
                            anything3DBean.ItemId = resultObject.optInt("ItemId")

                            // ItemJson
                            if (!(resultObject.optString("ItemJson")).isNullOrEmpty()) {
                                val itemJsonObject = JSONObject(resultObject.optString("ItemJson"))
                                val itemJsonBean = ItemGeometryBean.ItemJsonBean()
                                // ItemJson.metadata
                                if (!(itemJsonObject.optString("metadata")).isNullOrEmpty()) {
                                    val metadataObject = JSONObject(itemJsonObject.optString("metadata"))
                                    val metadataBean = ItemGeometryBean.MetadataBean()
                                    metadataBean.version = metadataObject.optString("version")
                                    metadataBean.type = metadataObject.optString("type")
                                    metadataBean.generator = metadataObject.optString("generator")
                                    itemJsonBean.metadata = metadataBean
                                }
                                // ItemJson.object
                                if (!(itemJsonObject.optString("object")).isNullOrEmpty()) {
                                    val objectObject = JSONObject(itemJsonObject.optString("object"))
                                    val objectBean = ItemGeometryBean.ObjectBean()
                                    objectBean.uuid = objectObject.optString("uuid")
                                    objectBean.type = objectObject.optString("type")
                                    objectBean.name = objectObject.optString("name")
                                    objectBean.objectType = objectObject.optString("objectType")
                                    // optBoolean gives false when "placement" is missing.
                                    objectBean.placement = objectObject.optBoolean("placement")

                                    //MATRIX
                                    if (!(objectObject.optString("matrix")).isNullOrEmpty()) {
                                        // Matrix entries are cast to Number. org.json yields
                                        // Integer, Long or Double for numeric literals, and each
                                        // is kept as it is.
                                        val objectMatrix = ArrayList<Number>()
                                        val objectMatrixArray = JSONArray(objectObject.optString("matrix"))
                                        if (objectMatrixArray.length() > 0) {
                                            for (i in 0 until objectMatrixArray.length()) {
                                                val objectMatrixString = objectMatrixArray[i]
                                                objectMatrix.add(objectMatrixString as Number)
                                            }
                                        }
                                        objectBean.matrix = objectMatrix
                                    }

                                    //children
                                    if (!(objectObject.optString("children")).isNullOrEmpty()) {
                                        // Each child must be a JSON object, because it is cast to
                                        // JSONObject. A child's matrix is read the same way as the
                                        // object's matrix.
                                        val objectChildrenArray = ArrayList<ItemGeometryBean.ChildrenBean>()
                                        val objectChildrenJsonArray = JSONArray(objectObject.optString("children"))
                                        if (objectChildrenJsonArray.length() > 0) {
                                            for (i in 0 until objectChildrenJsonArray.length()) {
                                                val objectChildrenBean = ItemGeometryBean.ChildrenBean()

                                                val objectChildrenString = objectChildrenJsonArray[i]
                                                val objectChildrenObject = objectChildrenString as JSONObject
                                                objectChildrenBean.uuid = objectChildrenObject.optString("uuid")
                                                objectChildrenBean.type = objectChildrenObject.optString("type")
                                                objectChildrenBean.name = objectChildrenObject.optString("name")
                                                objectChildrenBean.geometry = objectChildrenObject.optString("geometry")
                                                objectChildrenBean.material = objectChildrenObject.optString("material")
                                                //children 中的MATRIX
                                                if (!(objectChildrenObject.optString("matrix")).isNullOrEmpty()) {
                                                    val objectChildrenObjectMatrix = ArrayList<Number>()
                                                    val objectChildrenObjectMatrixArray = JSONArray(objectChildrenObject.optString("matrix"))
                                                    if (objectChildrenObjectMatrixArray.length() > 0) {
                                                        for (i in 0 until objectChildrenObjectMatrixArray.length()) {
                                                            val objectChildrenObjectMatrixString = objectChildrenObjectMatrixArray[i]
                                                            objectChildrenObjectMatrix.add(objectChildrenObjectMatrixString as Number)
                                                        }
                                                    }
                                                    objectChildrenBean.matrix = objectChildrenObjectMatrix
                                                }

                                                objectChildrenArray.add(objectChildrenBean)
                                            }
                                        }
                                        objectBean.children = objectChildrenArray
                                    }
                                    itemJsonBean.`object` = objectBean
                                }

                                //materials
                                if (!(itemJsonObject.optString("materials")).isNullOrEmpty()) {
                                    val itemJsonObjectMaterials = JSONArray(itemJsonObject.optString("materials"))
                                    val itemJsonObjectMaterialsArray = ArrayList<ItemGeometryBean.MaterialsBean>()
                                    if (itemJsonObjectMaterials.length() > 0) {
                                        for (i in 0 until itemJsonObjectMaterials.length()) {
                                            val itemJsonObjectMaterialsBean = ItemGeometryBean.MaterialsBean()

                                            // Each material must be a JSON object. color, maps,
                                            // roughness and metalness are kept as strings.
                                            val itemJsonObjectMaterialsObject = itemJsonObjectMaterials[i] as JSONObject
                                            itemJsonObjectMaterialsBean.uuid = itemJsonObjectMaterialsObject.optString("uuid")
                                            itemJsonObjectMaterialsBean.type = itemJsonObjectMaterialsObject.optString("type")
                                            itemJsonObjectMaterialsBean.color = itemJsonObjectMaterialsObject.optString("color")
                                            itemJsonObjectMaterialsBean.bumpMap = itemJsonObjectMaterialsObject.optString("bumpMap")
                                            itemJsonObjectMaterialsBean.normalMap = itemJsonObjectMaterialsObject.optString("normalMap")
                                            itemJsonObjectMaterialsBean.roughness = itemJsonObjectMaterialsObject.optString("roughness")
                                            itemJsonObjectMaterialsBean.metalness = itemJsonObjectMaterialsObject.optString("metalness")

                                            // These fields go through optInt, so decimal values
                                            // are cut to their integer part: an opacity of 0.5 is
                                            // stored as 0, and a missing key gives 0.
                                            itemJsonObjectMaterialsBean.emissive = itemJsonObjectMaterialsObject.optInt("emissive")
                                            itemJsonObjectMaterialsBean.bumpScale = itemJsonObjectMaterialsObject.optInt("bumpScale")
                                            itemJsonObjectMaterialsBean.opacity = itemJsonObjectMaterialsObject.optInt("opacity")
                                            itemJsonObjectMaterialsBean.displacementScale = itemJsonObjectMaterialsObject.optInt("displacementScale")
                                            itemJsonObjectMaterialsBean.displacementBias = itemJsonObjectMaterialsObject.optInt("displacementBias")
                                            itemJsonObjectMaterialsBean.depthFunc = itemJsonObjectMaterialsObject.optInt("depthFunc")

                                            itemJsonObjectMaterialsBean.transparent = itemJsonObjectMaterialsObject.optBoolean("transparent")
                                            itemJsonObjectMaterialsBean.depthTest = itemJsonObjectMaterialsObject.optBoolean("depthTest")
                                            itemJsonObjectMaterialsBean.depthWrite = itemJsonObjectMaterialsObject.optBoolean("depthWrite")

                                            //NORMALSCALE
                                            if (!(itemJsonObjectMaterialsObject.optString("normalScale")).isNullOrEmpty()) {
                                                val itemJsonObjectMaterialsObjectNormalScale = JSONArray(itemJsonObjectMaterialsObject.optString("normalScale"))
                                                val itemJsonObjectMaterialsObjectNormalScaleArray = ArrayList<Number>()
                                                if (itemJsonObjectMaterialsObjectNormalScale.length() > 0) {
                                                    for (i in 0 until itemJsonObjectMaterialsObjectNormalScale.length()) {
                                                        val itemJsonObjectMaterialsObjectNormalScaleString = itemJsonObjectMaterialsObjectNormalScale[i]
                                                        itemJsonObjectMaterialsObjectNormalScaleArray.add(itemJsonObjectMaterialsObjectNormalScaleString as Number)
                                                    }
                                                }
                                                itemJsonObjectMaterialsBean.normalScale = itemJsonObjectMaterialsObjectNormalScaleArray
                                            }
                                            itemJsonObjectMaterialsArray.add(itemJsonObjectMaterialsBean)
                                        }
                                    }
                                    itemJsonBean.materials = itemJsonObjectMaterialsArray
                                }

                                //textures
                                if (!(itemJsonObject.optString("textures")).isNullOrEmpty()) {
                                    val itemJsonObjectTextures = JSONArray(itemJsonObject.optString("textures"))
                                    val itemJsonObjectTexturesArray = ArrayList<ItemGeometryBean.TexturesBean>()
                                    if (itemJsonObjectTextures.length() > 0) {
                                        for (i in 0 until itemJsonObjectTextures.length()) {
                                            val itemJsonObjectTexturesBean = ItemGeometryBean.TexturesBean()

                                            // Texture filter and mapping values are read with
                                            // optInt and flipY with optBoolean, each giving 0 or
                                            // false when missing.
                                            val itemJsonObjectTexturesObject = itemJsonObjectTextures[i] as JSONObject
                                            itemJsonObjectTexturesBean.uuid = itemJsonObjectTexturesObject.optString("uuid")
                                            itemJsonObjectTexturesBean.name = itemJsonObjectTexturesObject.optString("name")
                                            itemJsonObjectTexturesBean.image = itemJsonObjectTexturesObject.optString("image")

                                            itemJsonObjectTexturesBean.mapping = itemJsonObjectTexturesObject.optInt("mapping")
                                            itemJsonObjectTexturesBean.minFilter = itemJsonObjectTexturesObject.optInt("minFilter")
                                            itemJsonObjectTexturesBean.magFilter = itemJsonObjectTexturesObject.optInt("magFilter")
                                            itemJsonObjectTexturesBean.anisotropy = itemJsonObjectTexturesObject.optInt("anisotropy")
                                            itemJsonObjectTexturesBean.flipY = itemJsonObjectTexturesObject.optBoolean("flipY")

                                            //repeat
                                            if (!(itemJsonObjectTexturesObject.optString("repeat")).isNullOrEmpty()) {
                                                val itemJsonObjectTexturesObjectRepeat = JSONArray(itemJsonObjectTexturesObject.optString("repeat"))
                                                val itemJsonObjectTexturesObjectRepeatArray = ArrayList<Number>()
                                                if (itemJsonObjectTexturesObjectRepeat.length() > 0) {
                                                    for (i in 0 until itemJsonObjectTexturesObjectRepeat.length()) {
                                                        val itemJsonObjectTexturesObjectRepeatString = itemJsonObjectTexturesObjectRepeat[i]
                                                        itemJsonObjectTexturesObjectRepeatArray.add(itemJsonObjectTexturesObjectRepeatString as Number)
                                                    }
                                                }
                                                itemJsonObjectTexturesBean.repeat = itemJsonObjectTexturesObjectRepeatArray
                                            }

                                            //offset
                                            if (!(itemJsonObjectTexturesObject.optString("offset")).isNullOrEmpty()) {
                                                val itemJsonObjectTexturesObjectOffset = JSONArray(itemJsonObjectTexturesObject.optString("offset"))
                                                val itemJsonObjectTexturesObjectOffsetArray = ArrayList<Number>()
                                                if (itemJsonObjectTexturesObjectOffset.length() > 0) {
                                                    for (i in 0 until itemJsonObjectTexturesObjectOffset.length()) {
                                                        val itemJsonObjectTexturesObjectOffsetString = itemJsonObjectTexturesObjectOffset[i]
                                                        itemJsonObjectTexturesObjectOffsetArray.add(itemJsonObjectTexturesObjectOffsetString as Number)
                                                    }
                                                }
                                                itemJsonObjectTexturesBean.offset = itemJsonObjectTexturesObjectOffsetArray
                                            }

                                            //wrap
                                            if (!(itemJsonObjectTexturesObject.optString("wrap")).isNullOrEmpty()) {
                                                // In org.json, JSONObject.NULL reports itself equal
                                                // to null, so JSON null entries in "wrap" become
                                                // Kotlin nulls and every other entry is kept as its
                                                // string form.
                                                val itemJsonObjectTexturesObjectWrap = JSONArray(itemJsonObjectTexturesObject.optString("wrap"))
                                                val itemJsonObjectTexturesObjectWrapArray = ArrayList<String?>()
                                                if (itemJsonObjectTexturesObjectWrap.length() > 0) {
                                                    for (i in 0 until itemJsonObjectTexturesObjectWrap.length()) {
                                                        if (itemJsonObjectTexturesObjectWrap[i].equals(null)) {
                                                            itemJsonObjectTexturesObjectWrapArray.add(null)
                                                        } else {
                                                            itemJsonObjectTexturesObjectWrapArray.add(itemJsonObjectTexturesObjectWrap[i].toString())
                                                        }
                                                    }
                                                }
                                                itemJsonObjectTexturesBean.wrap = itemJsonObjectTexturesObjectWrapArray
                                            }

                                            itemJsonObjectTexturesArray.add(itemJsonObjectTexturesBean)
                                        }
                                    }
                                    itemJsonBean.textures = itemJsonObjectTexturesArray
                                }

                                //images
                                if (!(itemJsonObject.optString("images")).isNullOrEmpty()) {
                                    val itemJsonObjectImages = JSONArray(itemJsonObject.optString("images"))
                                    val itemJsonObjectImagesArray = ArrayList<ItemGeometryBean.ImagesBean>()
                                    if (itemJsonObjectImages.length() > 0) {
                                        for (i in 0 until itemJsonObjectImages.length()) {
                                            val itemJsonObjectImagesBean = ItemGeometryBean.ImagesBean()
                                            // Each image keeps only its url and uuid.
                                            val ImagesObject = itemJsonObjectImages[i] as JSONObject
                                            itemJsonObjectImagesBean.url = ImagesObject.optString("url")
                                            itemJsonObjectImagesBean.uuid = ImagesObject.optString("uuid")
                                            itemJsonObjectImagesArray.add(itemJsonObjectImagesBean)
                                        }
                                    }
                                    itemJsonBean.images = itemJsonObjectImagesArray
                                }
                                anything3DBean.ItemJson = itemJsonBean
                            }

                            // GeometryJson
                            if (!(resultObject.optString("GeometryJson")).isNullOrEmpty()) {
                                // GeometryJson is a top-level array next to ItemJson. Each element
                                // must be a JSON object, and its "data" section holds the vertex
                                // arrays.
                                val geometryJsonArrayBean = JSONArray(resultObject.optString("GeometryJson"))
                                val geometryJsonArrayArray = ArrayList<ItemGeometryBean.GeometryJsonBean>()
                                if (geometryJsonArrayBean.length() > 0) {
                                    for (i in 0 until geometryJsonArrayBean.length()) {
                                        val geometryJsonObject = geometryJsonArrayBean[i] as JSONObject
                                        val geometryJsonBean = ItemGeometryBean.GeometryJsonBean()
                                        geometryJsonBean.uuid = geometryJsonObject.optString("uuid")
                                        geometryJsonBean.type = geometryJsonObject.optString("type")
                                        geometryJsonBean.BufferGeometry = geometryJsonObject.optString("BufferGeometry")
                                        //data
                                        if (!(geometryJsonObject.optString("data")).isNullOrEmpty()) {
                                            val geometryJsonObjectData = JSONObject(geometryJsonObject.optString("data"))
                                            val geometryJsonDataBean = ItemGeometryBean.GeometryJsonDataBean()
                                            //vertices
                                            if (!(geometryJsonObjectData.optString("vertices")).isNullOrEmpty()) {
                                                val geometryJsonDataVerticesArray = JSONArray(geometryJsonObjectData.optString("vertices"))
                                                val geometryJsonDataVertices = ArrayList<Number>()
                                                if (geometryJsonDataVerticesArray.length() > 0) {
                                                    for (i in 0 until geometryJsonDataVerticesArray.length()) {
                                                        // Vertices are kept as Number, while "normal" and
                                                        // "uv" below keep the raw array elements as Any.
                                                        geometryJsonDataVertices.add(geometryJsonDataVerticesArray[i] as Number)
                                                    }
                                                }
                                                geometryJsonDataBean.vertices = geometryJsonDataVertices
                                            }

                                            //normal
                                            if (!(geometryJsonObjectData.optString("normal")).isNullOrEmpty()) {
                                                val geometryJsonDataNormalArray = JSONArray(geometryJsonObjectData.optString("normal"))
                                                val geometryJsonDataNormal = ArrayList<Any>()
                                                if (geometryJsonDataNormalArray.length() > 0) {
                                                    for (i in 0 until geometryJsonDataNormalArray.length()) {
                                                        geometryJsonDataNormal.add(geometryJsonDataNormalArray[i])
                                                    }
                                                }
                                                geometryJsonDataBean.normal = geometryJsonDataNormal
                                            }

                                            //faces
                                            if (!(geometryJsonObjectData.optString("faces")).isNullOrEmpty()) {
                                                val geometryJsonDataFacesArray = JSONArray(geometryJsonObjectData.optString("faces"))
                                                val geometryJsonDataFaces = ArrayList<Int>()
                                                if (geometryJsonDataFacesArray.length() > 0) {
                                                    for (i in 0 until geometryJsonDataFacesArray.length()) {
                                                        // Each faces entry is cast to Int, so it must be an
                                                        // integer literal that fits in an Int.
                                                        geometryJsonDataFaces.add(geometryJsonDataFacesArray[i] as Int)
                                                    }
                                                }
                                                geometryJsonDataBean.faces = geometryJsonDataFaces
                                            }

                                            //nomal
                                            if (!(geometryJsonObjectData.optString("nomal")).isNullOrEmpty()) {
                                                val geometryJsonDataNomalArray = JSONArray(geometryJsonObjectData.optString("nomal"))
                                                val geometryJsonDataNomal = ArrayList<Float>()
                                                if (geometryJsonDataNomalArray.length() > 0) {
                                                    for (i in 0 until geometryJsonDataNomalArray.length()) {
                                                        // The "nomal" key is read separately from "normal",
                                                        // and its values are converted to Float.
                                                        geometryJsonDataNomal.add((geometryJsonDataNomalArray[i] as Number).toFloat())
                                                    }
                                                }
                                                geometryJsonDataBean.nomal = geometryJsonDataNomal
                                            }

                                            //uv
                                            if (!(geometryJsonObjectData.optString("uv")).isNullOrEmpty()) {
                                                val geometryJsonDataUvArray = JSONArray(geometryJsonObjectData.optString("uv"))
                                                val geometryJsonDataUv = ArrayList<Any>()
                                                if (geometryJsonDataUvArray.length() > 0) {
                                                    for (i in 0 until geometryJsonDataUvArray.length()) {
                                                        geometryJsonDataUv.add(geometryJsonDataUvArray[i])
                                                    }
                                                }
                                                geometryJsonDataBean.uv = geometryJsonDataUv
                                            }

                                            geometryJsonBean.data = geometryJsonDataBean
                                        }
                                        geometryJsonArrayArray.add(geometryJsonBean)
                                    }
                                }

                                // The parsed geometries are also attached to ItemJson, along with
                                // the item's Name and the requested uuid, so the ItemJson
                                // serialized below carries all of them.
                                anything3DBean.GeometryJson = geometryJsonArrayArray
                                anything3DBean.ItemJson.geometries = anything3DBean.GeometryJson
                                anything3DBean.ItemJson.Name = anything3DBean.Name
                                anything3DBean.ItemJson.UUID = uuid

                                // The raw response text is written to a file named after the
                                // item's Name, and only when GeometryJson was present.
                                ZLogUtils.writeToFile(responseStr, anything3DBean.Name)
                            }
                            // Only ItemJson is serialized. The outer bean's ItemId is not part of
                            // the cached JSON.
                            val parserJson = Gson().toJson(anything3DBean.ItemJson)

                            itemGeometryBeanMap[uuid] = parserJson
                        }
                    } else {
                        ToastUtils.showShort(mResult.optString("Message"))
                    }

                }


                override fun onCompleted() {
                    // Worked example: with renderingSum at 2, the first success leaves 1 and the
                    // indicator stays; the second leaves 0 and onCompleted hides it.
                    if (renderingSum < 1) {
                        hideProgress()
                    }

                }
            })
    }

    /**
     * JS 调用该方法
     */
    inner class AndroidBridge {
        /**
         * Page script calls this to close the activity.
         */
        @JavascriptInterface
        fun callBack() {
            this@LandscapeGuideWebViewActivity.finish()
        }

        @JavascriptInterface
        fun callCanvas() {
            // Opens LandscapeWebActivity with url3D as its "url" extra, and only when url3D is
            // set.
            if (!(url3D.isNullOrEmpty())) {
                val intent = Intent()
                intent.putExtra("url", url3D)
                intent.setClass(this@LandscapeGuideWebViewActivity, LandscapeWebActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }

        @JavascriptInterface
        fun callPay(json: String) {
            // The page's JSON string goes straight to submitOrder. Malformed text throws there
            // while the order is being built.
            submitOrder(json)
        }

        @JavascriptInterface
        fun getPhoto() {
            // Opens LandscapeBoxCaseActivity with no extras.
            ActivityUtils.startActivity(
                LandscapeBoxCaseActivity::class.java
            )
        }

        @JavascriptInterface
        fun get720Photo() {
            // The GuideRendering720Event is posted on RxBus before this activity finishes.
            RxBus.get().post(GuideRendering720Event())
            this@LandscapeGuideWebViewActivity.finish()
        }

        @JavascriptInterface
        fun writeLog(json3D: String) {
            // Logs a fixed marker under the "DEVTAG" tag, then writes the page's JSON to a file
            // tagged "3D".
            Log.d("DEVTAG", "3D===============================")
            ZLogUtils.writeToFile(json3D, "3D")
        }

    }

}
