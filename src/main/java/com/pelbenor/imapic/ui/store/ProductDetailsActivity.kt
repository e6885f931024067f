/*
 * Shows one product's detail page for the integer "productId" intent extra and wires every button
 * on it. onCreate builds the fixed views and list adapters once. onStart calls initData each time
 * the screen becomes visible; initData starts the details, similar-product, related-scene and
 * support requests on an IO thread and handles their results on the main thread. A successful
 * details response is stored in productDetailsBean and rendered by refreshUI, and only then does
 * it start the parameter request whose result builds productParasPopup. Until that popup exists,
 * the parameter, cart and buy-now buttons do nothing, because showPop returns early while it is
 * null.
 */
package com.pelbenor.imapic.ui.store

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ProductAboutAdapter
import com.pelbenor.imapic.adapter.SceneAboutAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CustomerBean
import com.pelbenor.imapic.bean.ProductAboutBean
import com.pelbenor.imapic.bean.ProductAboutBoxBean
import com.pelbenor.imapic.bean.ProductDetailsBean
import com.pelbenor.imapic.bean.ProductParasBean
import com.pelbenor.imapic.bean.SimplyBean
import com.pelbenor.imapic.config.SHARE_PRODUCT_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.ar.ArStoreActivity
import com.pelbenor.imapic.ui.box.BoxDetailsActivity
import com.pelbenor.imapic.ui.im.ConversationActivity
import com.pelbenor.imapic.ui.popup.ProductParasPopup
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.utils.GlideImageLoader
import com.pelbenor.imapic.view.GridDividerItemDecoration
import com.jaeger.library.StatusBarUtil
import com.paradigm.botkit.BotKitClient
import com.paradigm.botlib.VisitorInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_product_details.*

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class ProductDetailsActivity : BaseActivity() {
    /**
     * Set by the details callback before refreshUI runs. The share button checks isInitialized
     * because it can be tapped before the first response. refreshUI also reads this field, so the
     * assignment must come first.
     */
    lateinit var productDetailsBean: ProductDetailsBean.ResultBean
    /**
     * Null until the parameter list has loaded. Each successful reload replaces it with a new
     * instance.
     */
    private var productParasPopup: ProductParasPopup? = null
    lateinit var productAboutAdapter: ProductAboutAdapter
    /**
     * The same list object is handed to productAboutAdapter. It is therefore refilled in place and
     * followed by notifyDataSetChanged, never reassigned. The item click listener also reads it by
     * adapter position.
     */
    var aboutDataList: ArrayList<ProductAboutBean.ResultBean> = ArrayList()

    private lateinit var sceneAboutAdapter: SceneAboutAdapter
    /**
     * Shared in place with sceneAboutAdapter in the same way. The scene click listener reads boxId
     * and boxName from it by position.
     */
    private var aboutSceneList: ArrayList<ProductAboutBoxBean.DataBean> = ArrayList()

    private var isProduct=true

    private var customerBean: CustomerBean?=null

    /**
     * Only view setup happens here. Data loading waits for onStart, so coming back to this screen
     * refreshes its contents.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        initView()
    }

    /**
     * Registers listeners and adapters once. Listeners that depend on the loaded product are
     * attached later in refreshUI, where they capture that response.
     */
    private fun initView() {
        // Fades the title bar in as the product name moves toward the top of the screen. It uses
        // the name's on-screen Y position, not the scroll offset.
        UI_NestedScrollView.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val location: IntArray = IntArray(2)
            UI_ProductName.getLocationOnScreen(location)
            // While the name is more than 350dp below the screen top, the bar and title are fully
            // transparent. Inside the 300–350dp band, alpha changes linearly. Otherwise both are
            // opaque.
            if (location[1] > SizeUtils.dp2px(350f)) {
                UI_TitleBar.setBackgroundColor(Color.argb(0, 255, 255, 255))
                // 透明
                UI_TitleText.setTextColor(Color.argb(0, 51, 51, 15))
            } else if (location[1] < SizeUtils.dp2px(350f) && location[1] > SizeUtils.dp2px(300f)) {
                // Alpha is 255 minus 255 times the fraction of the 50dp band still left. With the
                // name at 325dp: 255 × 25/50 = 127.5, truncated to 127, and 255 − 127 = 128, so
                // the bar is about half opaque.
                UI_TitleBar.setBackgroundColor(Color.argb(255 - (255f * ((location[1] - SizeUtils.dp2px(300f).toFloat()) / SizeUtils.dp2px(50f))).toInt(), 255, 255, 255))
                // 初步渐变
                UI_TitleText.setTextColor(Color.argb(255 - (255f * ((location[1] - SizeUtils.dp2px(300f).toFloat()) / SizeUtils.dp2px(50f))).toInt(), 51, 51, 51))
            } else {
                // 不透明
                UI_TitleBar.setBackgroundColor(Color.argb(255, 255, 255, 255))
                // 不透明
                UI_TitleText.setTextColor(Color.argb(255, 51, 51, 51))
            }
        }

        UI_TitleBack.setOnClickListener {
            finish()
        }
        UI_DetailsShare.setOnClickListener {
            // Tapping before the details arrive does nothing, because the share title below comes
            // from productDetailsBean.
            if (!::productDetailsBean.isInitialized) {
                return@setOnClickListener
            }
            // The share link takes the id straight from the intent extra (0 if absent) and adds a
            // fixed type=2 parameter. The title is the product name.
            ShareDiaLog
                    .createBuilder(this)
                    .setUrl(SHARE_PRODUCT_HTML + "?id=" + intent.getIntExtra("productId", 0)+"&type=2")
                    .setTitle(productDetailsBean.productName)
                    .setContext("得见 - 家居场景化智能导购")
                    .showAllowingStateLoss()
        }
        // Guests are sent to login instead of the cart. The same login-first check guards every
        // purchase, comment and collect action below.
        UI_DetailsShoppingCar.setOnClickListener {
            if (!checkLogin()) {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            ActivityUtils.startActivity(ShoppingCartActivity::class.java)
        }
        UI_ProductImgBanner.setImageLoader(GlideImageLoader())

        //联系客服
        UI_ProductContactUs.setOnClickListener {
            // The chat visitor is filled from values cached in SPUtils under userId, USER_NAME and
            // USER_NICKNAME. It is set on the client before the conversation screen opens, so the
            // chat carries the current user.
            val visitorInfo = VisitorInfo()
            visitorInfo.userId = SPUtils.getInstance().getString("userId")
            visitorInfo.userName = SPUtils.getInstance().getString("USER_NAME")
            visitorInfo.nickName = SPUtils.getInstance().getString("USER_NICKNAME")
            BotKitClient.getInstance().visitor = visitorInfo
            val intent = Intent()
            intent.setClass(this, ConversationActivity::class.java)
            startActivity(intent)
        }

        //初始化相似商品信息
        productAboutAdapter = ProductAboutAdapter(this, aboutDataList)
        // Opens another instance of this same activity for the tapped similar product, stacking
        // detail pages.
        productAboutAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.setClass(this, ProductDetailsActivity::class.java)
            intent.putExtra("productId", aboutDataList[position].id)
            ActivityUtils.startActivity(intent)
        }
        // The empty view is attached through the RecyclerView's parent, so an empty list shows the
        // placeholder layout.
        productAboutAdapter.setEmptyView(R.layout.empty_layout, UI_ProductAboutRecyclerView.parent as ViewGroup)
        // Nested scrolling is turned off so the grid scrolls with the outer NestedScrollView
        // rather than on its own. The scene list below does the same.
        UI_ProductAboutRecyclerView.isNestedScrollingEnabled = false
        UI_ProductAboutRecyclerView.layoutManager = GridLayoutManager(this, 2)
        UI_ProductAboutRecyclerView.addItemDecoration(GridDividerItemDecoration(1, Color.parseColor("#cecece")))
        UI_ProductAboutRecyclerView.adapter = productAboutAdapter


        //初始化相似场景
        sceneAboutAdapter = SceneAboutAdapter(this, aboutSceneList)
        sceneAboutAdapter.setEmptyView(R.layout.empty_layout, UI_SceneAboutRecyclerView.parent as ViewGroup)
        // Passes both the box id and the box name to BoxDetailsActivity.
        sceneAboutAdapter.setOnItemClickListener { adapter, view, position: Int ->
            val intent = Intent()
            intent.putExtra("boxid", aboutSceneList[position].boxId)
            intent.putExtra("boxName", aboutSceneList[position].boxName)
            intent.setClass(this, BoxDetailsActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        UI_SceneAboutRecyclerView.isNestedScrollingEnabled = false
        // The staggered two-column layout lets scene cards of different heights pack into columns.
        UI_SceneAboutRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_SceneAboutRecyclerView.adapter = sceneAboutAdapter

        // 0 selects the scene tab and 1 the product tab; setAboutLayout applies the choice.
        UI_SceneAboutLayout.setOnClickListener {
            setAboutLayout(0)
        }

        UI_ProductAboutLayout.setOnClickListener {
            setAboutLayout(1)
        }

        // The mode passed to showPop is 0 from the parameter row, 1 from add-to-cart and 2 from
        // buy-now. The popup decides what each mode does.
        UI_productParasLayout.setOnClickListener {
            if (!checkLogin()) {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            showPop(0)
        }

        UI_ShoppingCart.setOnClickListener {
            if (!checkLogin()) {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            showPop(1)
        }

        UI_BuyNow.setOnClickListener {
            if (!checkLogin()) {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            showPop(2)
        }
    }

    /**
     * Runs initData on every start, not only the first, so each return requests all data again.
     * refreshUI clears its dynamic containers to cope with this.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    /**
     * Starts four independent requests whose callbacks may arrive in any order. The details and
     * similar-product requests each call showProgress and hide it in onCompleted.
     */
    private fun initData() {
        // A missing extra yields 0, which is sent to the server as it is.
        val productId: Int = intent.getIntExtra("productId", 0)
        showProgress()
        // The application's stored longitude and latitude are sent with the details request.
        RetrofitManager.getInstance().apiService().getProductDetailAndBrand(productId, (application as ImapicApplication).longitude, (application as ImapicApplication).latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ProductDetailsBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ProductDetailsBean) {
                        if (model.success) {
                            // Must be assigned before refreshUI, because refreshUI reads
                            // productDetailsBean for the 3D-model check.
                            productDetailsBean = model.result
                            refreshUI(model.result)

                            // The parameter request is chained here, so it runs only after a
                            // successful details response. This lets it pass both the parameter
                            // list and model.result to the popup.
                            showProgress()
                            RetrofitManager.getInstance().apiService().getProductParas(productId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ProductParasBean>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(productParasBean: ProductParasBean) {
                                            // model is the outer details response, captured by the
                                            // closure.
                                            setBottomPopLayout(productParasBean.result, model.result)
                                        }

                                    })

                        } else {
                            // When success is false, only a network-error toast is shown and the
                            // page stays unfilled.
                            ToastUtils.showShort("网络异常")
                        }
                    }
                })

        //相似商品
        showProgress()
        RetrofitManager.getInstance().apiService().getProductsimilar(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ProductAboutBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ProductAboutBean) {
                        if (model.success) {
                            // Cleared first so a reload replaces the list rather than appending to
                            // it. A null result leaves the list empty, which brings up the empty
                            // view.
                            aboutDataList.clear()
                            if (model.result != null) {
                                // At most ten items are kept. With 14 results the loop adds
                                // indices 0 through 9 and breaks, giving 10. With 7 results all 7
                                // are added at once.
                                if (model.result.size > 10) {
                                    for ((index: Int, item) in model.result.withIndex()) {
                                        aboutDataList.add(item)
                                        if (index == 9) break
                                    }
                                } else {
                                    aboutDataList.addAll(model.result)
                                }
                            }
                            productAboutAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort("网络异常")
                        }
                    }
                })

        //相似场景
        RetrofitManager.getInstance().apiService().getProductRelatedBox(productId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ProductAboutBoxBean>() {
                    override fun onCompleted() {
                    }

                    override fun onSuccess(model: ProductAboutBoxBean?) {
                        // A null response is ignored and the old list stays. Otherwise every scene
                        // in Data replaces the previous ones, with no cap.
                        model?.let {
                            aboutSceneList.clear()
                            aboutSceneList.addAll(model.Data)
                            sceneAboutAdapter.notifyDataSetChanged()
                        }
                    }

                })


        //联系客服
        RetrofitManager.getInstance().apiService().customerservice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<CustomerBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: CustomerBean) {
                        if (model.success) {
                            if (model.result != null&&model.result.get(0)!=null){
                                customerBean=model
                            }
                        }
                    }
                })
    }

    private fun addWish() {
        showProgress()
        RetrofitManager.getInstance().apiService().addWish(intent.getIntExtra("productId", 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<SimplyBean>() {
                    override fun onCompleted() {
                    }

                    override fun onSuccess(model: SimplyBean) {
                        if (model.success) {
                            ToastUtils.showShort("添加成功")
                        } else {
                            if (StringUtils.isTrimEmpty(model.msg)) {
                                ToastUtils.showShort("添加失败")
                            } else {
                                ToastUtils.showShort(model.msg)
                            }
                        }
                    }

                })
    }


    /**
     * Does nothing until setBottomPopLayout has created the popup, so early taps are dropped. The
     * popup is anchored at the bottom centre of the root view.
     */
    private fun showPop(mode: Int) {
        if (productParasPopup == null) {
            return
        }
        productParasPopup!!.setMode(mode)
        productParasPopup!!.showAtLocation(UI_productDetailsRoot, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

        // Dims the whole window to 70% while the popup is open. The dismiss listener reads the
        // attributes again and sets alpha back to 1.
        var lp: WindowManager.LayoutParams = this.window.getAttributes()
        lp.alpha = 0.7f
        this.window.setAttributes(lp)
        productParasPopup!!.setOnDismissListener {
            lp = this.window.getAttributes()
            lp.alpha = 1f
            this.window.setAttributes(lp)
        }

    }

    /**
     * Renders one details result into the page and attaches listeners that capture that result.
     * Because it can run again on each onStart, it resets the labels, visibilities and view
     * containers it fills.
     */
    fun refreshUI(result: ProductDetailsBean.ResultBean) {
        //是否支持AR
        if (StringUtils.isTrimEmpty(result.androidar)) {
            UI_ProductARTag.visibility=View.GONE
        }else{
            UI_ProductARTag.visibility=View.VISIBLE
            UI_ProductARTag.setOnClickListener {
                // The AR screen opens only on API 26 and above. Older devices get a long toast
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent()
                    intent.putExtra("ModelUrl", result.androidar)
                    intent.putExtra("productId", result.id)
                    intent.putExtra("productName", result.productName)
                    intent.setClass(this, ArStoreActivity::class.java)
                    ActivityUtils.startActivity(intent)
                } else {
                    ToastUtils.showLong("ARCore  支持设备需要Android O(8.0)以上")
                }
            }
        }

        //不是商品时隐藏参数和品牌信息
        isProduct = result.isProduct
        // Button labels, the cart icon and the parameter row are reset first. The product check
        // below then decides whether the parameter and brand sections show.
        UI_ShoppingCartText.text = "加入购物车"
        UI_BuyNowText.text = "立即购买"
        UI_DetailsShoppingCar.setImageResource(R.drawable.details_shopping_car_icon)
        UI_productParasLayout.visibility = View.VISIBLE
        if (result.isProduct) {
            UI_productParasLayout.visibility = View.VISIBLE
            UI_ProductBrandInfoLayout.visibility = View.VISIBLE
        } else {
            UI_productParasLayout.visibility = View.GONE
            UI_ProductBrandInfoLayout.visibility = View.GONE
        }

        //图片轮播
        UI_ProductImgBanner.setImages(result.productPhotos)
        UI_ProductImgBanner.start()

        //商品名称
        UI_ProductName.text = result.productName
        // When discountPrice is positive, the discount field is displayed; otherwise price is.
        // Either one follows a currency prefix.
        UI_ProductPrice.text = "￥ " + (if (result.discountPrice > 0) result.discount else result.price)

        //品牌信息
        UI_BrandIcon.load(result.brandLogo)
        UI_ProductBrand.text = result.brandName
        UI_ProductBrand2.text = result.brandName

        // Joins the styles with " | " between items and nothing after the last, so ["A","B","C"]
        // gives "A | B | C". A null or empty list leaves the label blank.
        var styleStr = ""
        if (result?.brandStyleList != null && result.brandStyleList.size > 0) {
            for ((index: Int, item) in result.brandStyleList.withIndex()) {
                styleStr += if (index == result.brandStyleList.size - 1) {
                    item
                } else {
                    "$item | "
                }
            }

        }

        UI_ProductStyle.text = styleStr
        UI_ProductCategory.text = result.categoryName
        //门店信息
        if (result.brandAddress != null && result.brandAddress.isNotEmpty()) {
            UI_ProductPhone.setOnClickListener {
                // Only the first store address supplies the phone and the address line. The map
                // receives the full brandAddress list; an empty list takes the else branch below.
                if (StringUtils.isTrimEmpty(result.brandAddress[0].phone)) {
                    ToastUtils.showShort("店铺暂时没留电话~")
                } else {
                    callPhoneWithPermissionCheck(result.brandAddress[0].phone)
                }
            }
            // The address row is hidden when the first store's address is blank.
            if (StringUtils.isTrimEmpty(result.brandAddress[0].address)) {
                UI_BrandAddressLayout.visibility = View.GONE
            } else {
                UI_BrandAddressLayout.visibility = View.VISIBLE
                UI_BrandAddress.text = result.brandAddress[0].address
                UI_BrandAddressLayout.setOnClickListener {
                    val intent = Intent()
                    intent.setClass(this, MapActivity::class.java)
                    intent.putParcelableArrayListExtra("storeList", result.brandAddress)
                    intent.putExtra("brandName", result.brandName)
                    ActivityUtils.startActivity(intent)
                }
            }
        } else {
            UI_BrandAddressLayout.visibility = View.GONE
            UI_ProductPhone.setOnClickListener {
                ToastUtils.showShort("店铺暂时没留电话~")
            }
        }

        //添加收藏
        if (result.isCollect) {
            UI_CollectIcon.setImageResource(R.drawable.product_collect)
        } else {
            UI_CollectIcon.setImageResource(R.drawable.product_collect_un)
        }

        // The listener reads result.isCollect on every tap, and the success callback flips it.
        // Taps therefore alternate between cancel and add without a reload.
        UI_CollectIconLayout.setOnClickListener {
            if (!checkLogin()) {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            val observable: Observable<ResponseBody>
            if (result.isCollect) {
                observable = RetrofitManager.getInstance().apiService().cancelProductCollect(result.id)
            } else {
                observable = RetrofitManager.getInstance().apiService().addProductCollectLike(result.id)
            }
            showProgress()
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            // isCollect still holds the state from before the request, so it
                            // decides which message and icon to show before it is flipped. Any
                            // successful response counts; the body is not inspected.
                            if (result.isCollect) {
                                ToastUtils.showShort("取消收藏")
                                UI_CollectIcon.setImageResource(R.drawable.product_collect_un)
                                result.isCollect = false
                            } else {
                                ToastUtils.showShort("收藏成功")
                                UI_CollectIcon.setImageResource(R.drawable.product_collect)
                                result.isCollect = true
                            }
                        }

                    })
        }
        //评论
        if (result.lastComment.size > 0) {
            UI_AddComment.visibility = View.GONE
            UI_CommentLayout.visibility = View.VISIBLE

            UI_CommentDiv.visibility = View.VISIBLE
            //评论数量
            UI_CommentCount.text = "评论(" + result.commentCount + ")"
            UI_CommentAll.setOnClickListener {
                if (!checkLogin()) {
                    ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                    return@setOnClickListener
                }
                val intent = Intent()
                intent.setClass(this, ProductCommentActivity::class.java)
                intent.putExtra("productId", result.id)
                intent.putExtra("isProduct", result.isProduct)
                ActivityUtils.startActivity(intent)
            }
            //评论头像
            UI_CommentUserAvatar.loadCircle(result.lastComment[0].faceImage)
            //评论用户名
            UI_CommentUserName.text = result.lastComment[0].nickname
            //评论内容
            UI_CommentMsg.text = result.lastComment[0].content
        } else {
            // With no comments, the comment block is hidden. Non-products then show the
            // add-comment entry and its divider; products do not.
            UI_AddComment.visibility = View.GONE
            UI_CommentDiv.visibility = View.GONE
            UI_CommentLayout.visibility = View.GONE

            if (!result.isProduct) {
                UI_AddComment.visibility = View.VISIBLE
                UI_CommentDiv.visibility = View.VISIBLE
            } else {
                UI_AddComment.visibility = View.GONE
                UI_CommentDiv.visibility = View.GONE
            }

        }

        // The listener is attached whatever the entry's visibility. It opens the comment screen
        // with the id and the isProduct flag.
        UI_AddComment.setOnClickListener {
            if (!checkLogin()) {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }
            val intent = Intent()
            intent.setClass(this, ProductCommentActivity::class.java)
            intent.putExtra("isProduct", result.isProduct)
            intent.putExtra("productId", result.id)
            ActivityUtils.startActivity(intent)
        }

        //相似商品和相似场景
        setAboutLayout(1)

        //展示商品图片
        UI_ProDescContainer.removeAllViews()
        if (result.proDesc != null) {
            // proDesc is a JSON array string of image entries, and proDescList is rebuilt from it
            // on every call. The opt getters return defaults instead of throwing when a key is
            // missing.
            val jsonArray= JSONArray(result.proDesc);
            result.proDescList=ArrayList<ProductDetailsBean.ProDescBean>()
            for (index in 0..jsonArray.length()-1){
                val jsonObject= jsonArray.get(index) as JSONObject
                val proDescBean=ProductDetailsBean.ProDescBean()
                proDescBean.width=jsonObject.optInt("width")
                proDescBean.height=jsonObject.optInt("height")
                proDescBean.description=jsonObject.optString("description")
                proDescBean.index=jsonObject.optInt("index")
                proDescBean.url=jsonObject.optString("url")
                result.proDescList.add(proDescBean)
            }

            // The description section becomes visible only when at least one entry exists.
            for (proDesc in result.proDescList){
                UI_ProDescContainerLayout.visibility = View.VISIBLE
                val img= ImageView(this)
                img.scaleType= ImageView.ScaleType.CENTER_CROP
                // Each image fills the screen width, and its height keeps the entry's aspect ratio
                // using integer math. For example, a 1080px screen and a 750×1500 entry give 1080
                // × 1500 / 750 = 2160px.
                val params=LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(),ScreenUtils.getScreenWidth()*proDesc.height/proDesc.width)
                img.layoutParams=params
                GlideImageLoader().displayImage(this,proDesc.url,img)
                UI_ProDescContainer.addView(img)
            }
        }
        //3D模型展示
        if (productDetailsBean.modelShow.isNullOrEmpty()) {
            UI_3DDmoxing.visibility = View.GONE
        } else {
            UI_3DDmoxing.visibility = View.VISIBLE
        }
        UI_3DDmoxing.setOnClickListener {
            val intent = Intent()
            intent.putExtra("productId", result.id)
            intent.setClass(this, Product3DActivity::class.java)
            startActivity(intent)
        }

        // Attribute names become the radar's axis titles and each attrValue its matching point,
        // drawn against a maximum of 10. Labels and value text are switched off.
        if (result.productAttribute != null) {
            UI_RadarViewLayout.visibility = View.VISIBLE
            val mTitles = arrayListOf<String>()
            val mValues = arrayListOf<Float>()
            for (productAttributeBean in result.productAttribute) {
                mTitles.add(productAttributeBean.attrName)
                mValues.add(productAttributeBean.attrValue)
            }
            UI_RadarView.titles = mTitles.toTypedArray()
            UI_RadarView.data = mValues
            UI_RadarView.maxValue = 10f
            UI_RadarView.valuePaintColor = Color.parseColor("#F9AA7D")
            UI_RadarView.strokeWidth = 3f
            UI_RadarView.mainPaintColor = Color.parseColor("#FFCF34")
            UI_RadarView.circleRadius = 1f
            UI_RadarView.textPaintTextSize = 28f
            UI_RadarView.innerAlpha = 0xa6
            UI_RadarView.lableCount = 5
            UI_RadarView.isDrawLabels = false
            UI_RadarView.isShowValueText = false
            // Redraws the radar after all of its properties are set.
            UI_RadarView.invalidate()
        }

        // Cleared for the same reason as the image container, so parameter rows are not duplicated
        // on reload.
        UI_FormInfoLayoutSub.removeAllViews()
        if (result.proFormats != null) {
            // Each spec becomes a horizontal row: a right-aligned name in a fixed 120dp column
            // with its value beside it. The section turns visible once any row is added.
            for (proFormatsBean in result.proFormats) {
                UI_FormInfoLayout.visibility = View.VISIBLE
                val formInfoLayout = LinearLayout(this)
                formInfoLayout.orientation = LinearLayout.HORIZONTAL
                formInfoLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val nameTextView = TextView(this)
                nameTextView.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, nameTextView.resources.displayMetrics)
                nameTextView.setTextColor(nameTextView.resources.getColor(R.color.text_black_1))
                nameTextView.layoutParams = ViewGroup.LayoutParams(dp2px(120, this), ViewGroup.LayoutParams.WRAP_CONTENT)
                nameTextView.text = proFormatsBean.propName
                nameTextView.gravity= Gravity.RIGHT
                val valueTextView = TextView(this)
                valueTextView.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, valueTextView.resources.displayMetrics)
                valueTextView.setTextColor(valueTextView.resources.getColor(R.color.text_black_3))
                valueTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                valueTextView.text = proFormatsBean.propValue
                // The 30dp left padding separates the value from the name column. The right and
                // bottom paddings are raw pixels, and the bottom one spaces the rows apart.
                valueTextView.setPadding(dp2px(30, this),0,20,40)
                formInfoLayout.addView(nameTextView)
                formInfoLayout.addView(valueTextView)
                UI_FormInfoLayoutSub.addView(formInfoLayout)

            }

        }
    }

    /**
     *index 0 相似场景 1相似商品
     */
    private fun setAboutLayout(index: Int) {
        // Both tabs are reset to unselected, with hidden indicators, before the chosen tab is
        // turned on. Any index other than 0 or 1 leaves both unselected and the lists' visibility
        // unchanged.
        UI_SceneAboutRecyclerView.isFocusable = false
        UI_ProductAboutRecyclerView.isFocusable = false
        UI_SceneAboutLayout.isSelected = false
        UI_SceneAboutView.visibility = View.INVISIBLE

        UI_ProductAboutLayout.isSelected = false
        UI_ProductAboutView.visibility = View.INVISIBLE
        when (index) {
            0 -> {
                UI_SceneAboutLayout.isSelected = true
                UI_SceneAboutView.visibility = View.VISIBLE
                UI_SceneAboutRecyclerView.visibility = View.VISIBLE
                UI_ProductAboutRecyclerView.visibility = View.GONE
            }
            1 -> {
                UI_ProductAboutLayout.isSelected = true
                UI_ProductAboutView.visibility = View.VISIBLE
                UI_ProductAboutRecyclerView.visibility = View.VISIBLE
                UI_SceneAboutRecyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * 设置利益参数
     */
    fun setProductParas(msg: String) {
        // Writes msg into the parameter summary row.
        UI_ProductParas.text = msg
    }

    /**
     * 设置底部弹窗
     */
    fun setBottomPopLayout(data: List<ProductParasBean.ResultBean>, result: ProductDetailsBean.ResultBean) {
        // Every successful load builds a new popup from the latest parameter list and details,
        // replacing the previous one. setInitState is called right after construction.
        productParasPopup = ProductParasPopup(this, result, data)
        productParasPopup!!.setInitState()
    }

    override fun setStatusBar() {
        // Makes the status bar translucent at alpha 30 over the top image. Null means no view is
        // offset.
        StatusBarUtil.setTranslucentForImageView(this, 30, null)
    }


    /**
     * Call this through callPhoneWithPermissionCheck so CALL_PHONE is requested first. The lint
     * suppression covers PhoneUtils.call, which needs that permission.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    fun callPhone(phoneNumber: String) {
        PhoneUtils.call(phoneNumber)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to the PermissionsDispatcher function, so a granted CALL_PHONE request
        // continues into callPhone.
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
