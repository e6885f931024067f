/*
 * Shows one design case fetched by the id passed in the launching intent: a header image with
 * designer info, a priced product breakdown and a bar of comment, collect and share actions.
 * onCreate builds the two product lists and their adapters once, and each onStart calls initData,
 * which starts two requests merged into one stream. A GuidanceDetailsBean result goes to setUI,
 * which fills the header (initPrat0), the product lists (initPrat6) and the bottom bar, then
 * records child heights for tab scrolling. The follow and collect handlers change flags and
 * counters on the shared DataBean in place, so later clicks read the updated state.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.WorkDetailsCategoryAdapter
import com.pelbenor.imapic.adapter.WorkDetailsProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.bean.GuidanceListBean
import com.pelbenor.imapic.bean.WorkDetailsBean
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.config.PaySuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.utils.Arith
import com.pelbenor.imapic.utils.BitmapUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class CaseDetailActivity : BaseActivity() {

    /**
     * Measured heights of the main LinearLayoutCompat children, in child order; scrollToView sums
     * a prefix of it to find a section's top.
     */
    private val childPosition = ArrayList<Int>()
    /**
     * Pixel offset taken off each tab scroll target so a section's top is not left under the 40dp
     * tab strip.
     */
    private val TAB_LAYOUT_HEIGHT = SizeUtils.dp2px(40f)

    /**
     * Falls back to 0 when the launching intent has no "caseid" extra.
     */
    var caseid: Int = 0
    /**
     * Set only when the details response carries non-null Data; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataBean: GuidanceDetailsBean.DataBean
    /**
     * Both selecting and reselecting a tab scroll to its section, so tapping the current tab again
     * scrolls back to it.
     */
    private var onTabSelectedListener: TabLayout.OnTabSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_detail)
        initView()
        initEvent()
    }

    /**
     * Reloading here rather than in onCreate refetches the case each time the screen becomes
     * visible again, for example after returning from the comment page.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    private lateinit var workDetailsCategoryAdapter: WorkDetailsCategoryAdapter
    private lateinit var workDetailsProductAdapter: WorkDetailsProductAdapter


    /**
     * Backs the category summary list: every category plus a trailing totals row added in
     * initPrat6.
     */
    private var categorygDataList: ArrayList<WorkDetailsBean.DataBean.ProductsBean.ProductListBean> =
        arrayListOf()
    /**
     * Backs the expandable product list; holds only the first two categories, whose products are
     * attached as sub-items.
     */
    private var workProductdataList: ArrayList<MultiItemEntity> = arrayListOf()

    private fun initView() {
        caseid = intent.getIntExtra("caseid", 0)
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }
        onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let {
                    scrollToView(tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    scrollToView(tab.position)
                }
            }

        }
        workDetailsCategoryAdapter = WorkDetailsCategoryAdapter(categorygDataList)
        findViewById<RecyclerView>(R.id.UI_ProductFestsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CaseDetailActivity, RecyclerView.VERTICAL, false)
            adapter = workDetailsCategoryAdapter
        }
        workDetailsProductAdapter = WorkDetailsProductAdapter(workProductdataList)
        // The adapter's list mixes category headers and product rows, so only ProsBean rows open
        // ProductDetailsActivity, with their Id as "productId".
        workDetailsProductAdapter.setOnItemClickListener { _, _, position ->
            val data = workDetailsProductAdapter.dataList[position]
            if (data is WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean) {
                val product = data
                val intent = Intent().apply {
                    setClass(this@CaseDetailActivity, ProductDetailsActivity::class.java)
                    putExtra("productId", product.Id)
                }
                ActivityUtils.startActivity(intent)
            }
        }

        findViewById<RecyclerView>(R.id.UI_WorkDetailsRecyclerView).apply {
            // Disabled so this list does not scroll on its own and scrolling is left to the outer
            // NestedScrollView.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@CaseDetailActivity, RecyclerView.VERTICAL, false)
            adapter = workDetailsProductAdapter
        }

    }


    private fun initData() {
        val observable = RetrofitManager.getInstance().apiService().getAboutStrategyCase(caseid, 1)
        val observable2 = RetrofitManager.getInstance().apiService().designCaseDetail2(caseid)


        // mergeDelayError lets each response through as it arrives and holds back an error until
        // both requests finish; arrival order is not fixed, so onSuccess tells the results apart
        // by type.
        Observable.mergeDelayError<Any>(observable, observable2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<Any>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(data: Any) {
                    when (data) {
                        is GuidanceDetailsBean -> {
                            // A null Data leaves the screen unchanged and dataBean unset.
                            if (data.Data != null) {
                                dataBean = data.Data
                                setUI(data.Data)
                            }
                        }
                        is GuidanceListBean -> {
                            if (data.Data != null && data.Data.List != null) {

                            }
                        }
                    }

                }
            })
    }


    private fun setUI(data: GuidanceDetailsBean.DataBean) {
        // 背景大图、作者相关信息
        initPrat0(data)
        // 价格相关信息
        if (data.products != null) {
            initPrat6(data.products)
        }

        initBottomBtnPart(data)

        // 记录各子视图高度，用于Tab滚动定位
        childPosition.clear()
        // Heights are read in post callbacks, after the children have been laid out; before that,
        // height would still be 0.
        findViewById<LinearLayoutCompat>(R.id.UI_LinearLayoutCompat).apply {

            for (i in 0 until childCount) {
                findViewById<LinearLayoutCompat>(R.id.UI_LinearLayoutCompat).getChildAt(i).let {
                    it.post {
                        childPosition.add(i, it.height)
                    }
                }
            }
        }
    }

    /**
     * Shows the share, collect and comment counts from the case and wires the comment, collect and
     * share buttons.
     */
    private fun initBottomBtnPart(data: GuidanceDetailsBean.DataBean) {

        findViewById<TextView>(R.id.UI_BottomShareCount).text = data.ShareCount.toString()
        findViewById<TextView>(R.id.UI_BottomCollectCount).text = data.CollectionCount.toString()
        findViewById<ImageView>(R.id.UI_BottomCollect).setImageResource(
            if (data.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect
        )
        findViewById<TextView>(R.id.UI_BottomCommentCount).text = data.CommentCount.toString()

        findViewById<ImageView>(R.id.UI_BottomComment).setOnClickListener {
            val intent = Intent().apply {
                setClass(this@CaseDetailActivity, CaseCommentActivity::class.java)
                putExtra("caseId", data.caseId)
            }
            ActivityUtils.startActivity(intent)
        }

        // The branch is chosen from data.IsCollection at click time, so after a successful collect
        // the next click runs the cancel request.
        findViewById<ImageView>(R.id.UI_BottomCollect).setOnClickListener {
            if (data.IsCollection == 0) {
                RetrofitManager.getInstance().apiService().collectcase(data.caseId, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            // Only on server success is the flag flipped and the count bumped, for
                            // example CollectionCount 5 becomes 6 and is shown; a failed request
                            // leaves both unchanged.
                            data.IsCollection = 1
                            findViewById<ImageView>(R.id.UI_BottomCollect).load(if (data.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                            findViewById<TextView>(R.id.UI_BottomCollectCount).text =
                                (++data.CollectionCount).toString()
                        }
                    })
            } else {
                RetrofitManager.getInstance().apiService().calcelcollectcase(data.caseId, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        // Mirror of the collect path: clears the flag, restores the outline icon
                        // and lowers the shown count by one.
                        override fun onSuccess(model: ResponseBody) {
                            data.IsCollection = 0
                            findViewById<ImageView>(R.id.UI_BottomCollect)
                                .load(if (data.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                            findViewById<TextView>(R.id.UI_BottomCollectCount).text =
                                (--data.CollectionCount).toString()
                        }
                    })
            }

        }
        findViewById<ImageView>(R.id.UI_BottomShare).setOnClickListener {


            // Opens the share dialog for this case with its ShareLink and fixed title and
            // description text.
            ShareDiaLog.createBuilder(this)
                .setPageType(2)
                .setPageTypeID(data.caseId)
                .setUrl(data.ShareLink)
                .setTitle("攻略详情")
                .setContext("示例 - 家居场景化智能导购")
                .showAllowingStateLoss()


        }

    }

    /**
     * Loads the header image and sizes the header to it, then fills the case title, designer
     * avatar, name and follow button.
     */
    private fun initPrat0(data: GuidanceDetailsBean.DataBean) {

        // The request is tied to the application context, so Glide does not cancel it when this
        // activity stops; the bitmap is handled in the listener.
        Glide.with(ImapicApplication.getApplication()!!)
            .asBitmap()
            .addListener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true tells Glide the failure is handled, so nothing is delivered
                    // to the target and the header stays unsized.
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {

                    val layoutParams =
                        findViewById<ImageView>(R.id.UI_Part0Image).layoutParams
                    // Zero sizes from the server get defaults so the ratio below never divides by
                    // zero.
                    val iw = if (data.ImageWidth == 0) (ScreenUtils.getScreenWidth()) else data.ImageWidth
                    val ih = if (data.ImageHeight == 0) SizeUtils.dp2px(100f) else data.ImageHeight
                    layoutParams.width = ScreenUtils.getScreenWidth()
                    // Keeps the server's aspect ratio at full screen width with integer division,
                    // for example 1080 × 500 / 750 gives 720 px.
                    layoutParams.height = (ScreenUtils.getScreenWidth() * ih) / iw
                    findViewById<ImageView>(R.id.UI_Part0Image).layoutParams = layoutParams
                    val scaleBitmap =
                        BitmapUtils.scaleBitmap(resource, layoutParams.width, layoutParams.height)
                    findViewById<ImageView>(R.id.UI_Part0Image).setImageBitmap(scaleBitmap)

                    findViewById<ConstraintLayout>(R.id.UI_Page0).apply {

                        val params = this.layoutParams
                        val lw = ScreenUtils.getScreenWidth()
                        // The page container is the image height plus a fixed 118dp.
                        val lh = layoutParams.height + 118.dp2px(this@CaseDetailActivity)
                        params.width = lw
                        params.height = lh
                        this.layoutParams = params
                    }
                    // The click handler is set only once the image has loaded, so the header is
                    // not clickable before then.
                    findViewById<ImageView>(R.id.UI_Part0Image).setOnClickListener {
                        // With no panorama URL the case Link opens in the landscape web view;
                        // otherwise the panorama page for this caseid opens in the portrait web
                        // view, with Link passed as "url3D".
                        if (data.PanoramaImgUrl.isNullOrEmpty()) {
                            val intent = Intent().apply {
                                putExtra("url", data.Link)
                                setClass(this@CaseDetailActivity, LandscapeGuideWebViewActivity::class.java)
                            }
                            ActivityUtils.startActivity(intent)
                        } else {
                            val intent = Intent()
                            intent.putExtra("url", BASE_URL + "pana?caseId=" + caseid)
                            intent.putExtra("url3D", data.Link)
                            intent.setClass(this@CaseDetailActivity, PortraitGuideWebViewActivity::class.java)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                    // Returning true means Glide does not also deliver the bitmap to the submit
                    // target.
                    return true
                }
            })
            .load(data.CaseImage).submit(data.ImageWidth, data.ImageHeight)

        findViewById<TextView>(R.id.UI_Part0Title).text =
            if (data.CaseName.isNullOrEmpty()) "暂无描述" else data.CaseName
        findViewById<ImageView>(R.id.UI_Part0Avatar).apply {
            loadCircle(data.DesignerFace)
            setOnClickListener {
                val intent = Intent().apply {
                    putExtra("userId", data.DesingerId)
                    setClass(this@CaseDetailActivity, UserDetailsActivity::class.java)
                }
                ActivityUtils.startActivity(intent)
            }
        }
        findViewById<TextView>(R.id.UI_Part0Name).text = data.DesignerName

        findViewById<TextView>(R.id.UI_Page0Follow).apply {
            // IsFollow 1 shows "已关注" with the light background; any other value shows "+ 关注" with
            // the dark one.
            text = if (data.IsFollow == 1) "已关注" else "+ 关注"
            setBackgroundResource(
                if (data.IsFollow == 1) R.drawable.rect_yellow_14 else R.drawable.rect_yellow_dark_14
            )
            setTextColor(Color.BLACK)

            setOnClickListener {
                // Like collect, the branch is read from data.IsFollow at click time, and the flag
                // and label change only in onSuccess.
                if (data.IsFollow == 0) {
                    showProgress()
                    RetrofitManager.getInstance().apiService()
                        .addUserFollowing(data.DesingerId.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                data.IsFollow = 1
                                text = "已关注"
                                setBackgroundResource(R.drawable.rect_yellow_14)
                                setTextColor(Color.BLACK)
                            }

                        })
                } else {
                    showProgress()
                    RetrofitManager.getInstance().apiService()
                        .cancelUserFollowing(data.DesingerId.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                data.IsFollow = 0
                                text = "+ 关注"
                                setBackgroundResource(R.drawable.rect_yellow_dark_14)
                                setTextColor(Color.BLACK)
                            }
                        })
                }
            }
        }
    }

    /**
     * Rebuilds both product lists from the case's categories and totals each category's product
     * amounts.
     */
    private fun initPrat6(products: GuidanceDetailsBean.DataBean.ProductsBean) {
        // Running count of products across all categories, shown in the totals row.
        var size = 0

        // Both lists are cleared first because initData runs on every onStart and would otherwise
        // append duplicates.
        workProductdataList.clear()
        categorygDataList.clear()

        products.ProductList.forEachIndexed { index, element ->

            var sum = 0.0
            size += element.pros.size

            element.pros.forEach {
                // Each product is added as a sub-item of its category header, so expandAll can
                // show it beneath that header.
                element.addSubItem(it)
                sum = Arith.add(sum, it.Amount)
            }
            element.CategoryAmount = sum.toString()
            // For example, with three categories holding 2, 3 and 1 products, the product list
            // gets the first two categories (5 products) and the category list gets 3 rows plus
            // the totals row, with size 6.
            if (index < 2) {
                workProductdataList.add(element)
            }
            categorygDataList.add(element)
        }

        WorkDetailsBean.DataBean.ProductsBean.ProductListBean().let {
            // PriceCount is divided by 10000 with Arith.div and shown with the 万 suffix.
            it.CategoryAmount = "总价 ： ${Arith.div(products.PriceCount, 10000.0, 3)}万"
            it.CategoryName = "合计 ： ${size}件"
            categorygDataList.add(it)
        }

        // "Show all" routes to the full product details page for this caseid.
        findViewById<RelativeLayout>(R.id.UI_Part6ShowAll).setOnClickListener {
            ARouter.getInstance()
                .build("/guidance/product_details/activity")
                .withInt("caseid", caseid)
                .navigation()
        }
        workDetailsCategoryAdapter.notifyDataSetChanged()
        // Expanding after the data change puts each category's products into the adapter's visible
        // list.
        workDetailsProductAdapter.expandAll()
        workDetailsProductAdapter.notifyDataSetChanged()

    }


    private fun initEvent() {
        // The RxBus subscription is kept in compositeDisposable; a PaySuccessEvent closes this
        // screen.
        compositeDisposable.add(
            RxBus.get().register(PaySuccessEvent::class.java, Consumer<PaySuccessEvent> {
                finish()
            }))
    }

    /**
     * Scrolls the outer scroll view to the section for a tab index, based on the heights in
     * childPosition.
     */
    private fun scrollToView(index: Int) {

        if (index == 0) {
            findViewById<NestedScrollView>(R.id.Ui_NestedScrollView).fullScroll(View.FOCUS_UP)
        } else {
            findViewById<NestedScrollView>(R.id.Ui_NestedScrollView)
                .smoothScrollTo(
                    0,
                    childPosition.take(index).sum() - TAB_LAYOUT_HEIGHT
                )
        }
    }
}
