/*
 * Shows the detail screen for one guidance case: every onStart fires two requests in parallel, one
 * for related cases and one for the case detail, and routes each result by its type to the list or
 * to setUI. setUI fills each section of UI_LinearLayoutCompat in turn and then, after layout,
 * records each section's height in childPosition. The NestedScrollView listener turns those
 * heights into scroll ranges, fades in UI_TabLayout and selects the tab for the section in view,
 * while tab taps use the same heights to scroll back. The group-buy panel, install remarks, bottom
 * share, collect and comment bar, the gift dialog and the RxBus payment event all come from the
 * same detail data or from this activity's shared fields.
 */
package com.pelbenor.imapic.ui.guidance

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GuidanceListAdapter
import com.pelbenor.imapic.adapter.InstallRemarkAdapter
import com.pelbenor.imapic.adapter.ProductGroupAdapter
import com.pelbenor.imapic.adapter.WorkDetailsCategoryAdapter
import com.pelbenor.imapic.adapter.WorkDetailsProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.bean.GuidanceListBean
import com.pelbenor.imapic.bean.JoinGroupbuyingBean
import com.pelbenor.imapic.bean.ShopThemeDetailBean
import com.pelbenor.imapic.bean.WorkDetailsBean
import com.pelbenor.imapic.config.PaySuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.im.ConversationActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ShoppingCartGroupActivity
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.utils.Arith
import com.pelbenor.imapic.view.CommonItemDecoration
import com.paradigm.botkit.BotKitClient
import com.paradigm.botlib.VisitorInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.ranges.ClosedRange
import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_guidance_details.*

@Route(path = "/guidance/details/activity")
class GuidanceDetailsActivity : BaseActivity() {

    // Injected by ARouter's @Autowired from the extra named "caseid" and stays 0 when absent;
    // @JvmField exposes a plain field for that injection. It is the id for both detail requests,
    // the group-buy join request, the show-all route and the share page when a shop theme is
    // present.
    @Autowired(name = "caseid")
    @JvmField
    var caseid: Int = 0
    // When non-null, the gift button is shown, the soft-guidance content is requested, and sharing
    // uses this bean's link, title and description instead of the case's own.
    @Autowired(name = "shopThemeDetailBean")
    @JvmField
    var shopThemeDetailBean: ShopThemeDetailBean? = null

    // Held in a field so the scroll listener can detach it while selecting a tab in code;
    // otherwise select() would call scrollToView and drag the scroll position back to the section
    // top.
    private lateinit var onTabSelectedListener: TabLayout.OnTabSelectedListener
    // Pixel height of each child of UI_LinearLayoutCompat, index-aligned with the tabs; filled
    // asynchronously by the posts in setUI, so it is empty until the first layout after data
    // arrives.
    private val childPosition = ArrayList<Int>()
    // Scroll-Y range for each section, built from childPosition the first time the scroll listener
    // runs while this list is empty; if childPosition is still empty then, it stays empty and is
    // retried on the next scroll.
    private val childPositionRange = ArrayList<ClosedRange<Int>>()

    // Height of the overlaid tab bar in px, subtracted so that a section's top lands just below
    // the bar instead of under it.
    private val TAB_LAYOUT_HEIGHT = SizeUtils.dp2px(40F)

    // Assigned only when a detail response with non-null Data arrives, right before setUI runs.
    lateinit var dataBean: GuidanceDetailsBean.DataBean
    // Summary rows for UI_ProductFestsRecyclerView: one per category plus a trailing totals row.
    // The adapter holds this same list, so it is cleared, refilled and then notified rather than
    // replaced.
    private var categorygDataList = ArrayList<WorkDetailsBean.DataBean.ProductsBean.ProductListBean>()
    private lateinit var workDetailsCategoryAdapter: WorkDetailsCategoryAdapter

    // Expandable product list: each category row in workProductdataList carries its products as
    // sub items, and expandAll makes those children visible.
    internal lateinit var workDetailsProductAdapter: WorkDetailsProductAdapter
    private var workProductdataList = ArrayList<MultiItemEntity>()

    // Related cases, capped at 20 by initData.
    private val aboutDataList = ArrayList<GuidanceListBean.DataBean.ListBean>()
    private lateinit var aboutListAdapter: GuidanceListAdapter
    private lateinit var giftDialog: Dialog
    // initPart7 runs on every onStart, and each addItemDecoration call stacks more spacing, so
    // this flag lets the decoration be added only once.
    private var productGroupDecorated = false

    // Content image width in px: screen width minus 44dp of margins. Example: a 1080px screen at
    // density 3 gives 1080 - 132 = 948, and a 1000x750 image is then shown 711px tall.
    private val imageWidth = ScreenUtils.getScreenWidth().toDouble() - SizeUtils.dp2px(44F)

    // Views and listeners are wired once here; data loading waits for onStart.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guidance_details)
        initView()
        initEvent()
    }

    // Reloads on every start so that counts and follow, collect and group-buy state refresh after
    // returning from another screen. Every setUI step therefore clears or rebuilds its content
    // instead of appending to it.
    override fun onStart() {
        super.onStart()
        initData()
    }

    // One-time wiring of click handlers, scroll-driven tab behaviour, adapters and the gift
    // dialog.
    private fun initView() {
        UI_BackBtn.setOnClickListener {
            finish()
        }

        // Copies the stored user id, user name and nickname from SPUtils into BotKitClient's
        // visitor before opening the conversation screen.
        UI_LCustomerService.setOnClickListener{
            val visitorInfo = VisitorInfo()
            visitorInfo.userId = SPUtils.getInstance().getString("userId")
            visitorInfo.userName = SPUtils.getInstance().getString("USER_NAME");
            visitorInfo.nickName = SPUtils.getInstance().getString("USER_NICKNAME");
            BotKitClient.getInstance().setVisitor(visitorInfo)
            val intent = Intent()
            intent.setClass(this, ConversationActivity::class.java)
            startActivity(intent)
        }
        onTabSelectedListener = (object : TabLayout.OnTabSelectedListener {
            // Reselecting also scrolls, so tapping the current tab returns to the top of its
            // section.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    scrollToView(tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    scrollToView(tab.position)
                }
            }
        })

        UI_TabLayout.addOnTabSelectedListener(onTabSelectedListener)
        // Starts transparent and hidden; from here on the scroll listener controls both.
        UI_TabLayout.setBackgroundColor(Color.argb(0, 255, 255, 255))
        UI_TabLayout.visibility = View.GONE

        // Fade span mHeight is the first section's height once more than one height is recorded,
        // otherwise 300px. Example: with mHeight 600 and scrollY 150, scale is 0.25 and alpha is
        // 63. At scrollY above mHeight the bar is opaque, and at 0 or less it is hidden.
        Ui_NestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->

            val mHeight = if (childPosition.size > 1) childPosition[0] else 300
            if (scrollY <= 0) {
                UI_TabLayout.setBackgroundColor(Color.argb(0, 255, 255, 255))
                UI_TabLayout.visibility = View.GONE
            } else if (scrollY !in 1..mHeight) {
                UI_TabLayout.setBackgroundColor(Color.argb(255, 255, 255, 255))
                UI_TabLayout.visibility = View.VISIBLE
            } else {
                val scale = scrollY.toFloat() / mHeight
                val alpha = (255 * scale)
                UI_TabLayout.setBackgroundColor(Color.argb(alpha.toInt(), 255, 255, 255))
                UI_TabLayout.visibility = View.VISIBLE
            }

            // The first range is shortened by the tab height, and each later range starts where
            // the previous one ended. Example: heights [600, 800, 500] with a 120px tab give 0
            // until 480, 480 until 1280 and 1280 until 1780, so scrollY 900 selects tab 1.
            if (childPositionRange.isEmpty()) {
                var add = 0
                childPosition.forEachIndexed { index, i ->
                    if (index == 0) {
                        childPositionRange.add((0 until i - TAB_LAYOUT_HEIGHT))
                        add += (i - TAB_LAYOUT_HEIGHT)
                    } else childPositionRange.add((add until add + i)).also { add += i }
                }
            }

            // Detached so that the select() below only moves the indicator and does not trigger
            // scrollToView.
            UI_TabLayout.removeOnTabSelectedListener(onTabSelectedListener)
            // indexOfFirst gives -1 when scrollY is past every range; getTabAt then returns null,
            // so the current tab stays.
            val tabIndex = childPositionRange.indexOfFirst { it.contains(scrollY) }
            UI_TabLayout.getTabAt(tabIndex)?.select()
            UI_TabLayout.addOnTabSelectedListener(onTabSelectedListener)
        })

        workDetailsCategoryAdapter = WorkDetailsCategoryAdapter(categorygDataList)
        UI_ProductFestsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        UI_ProductFestsRecyclerView.adapter = workDetailsCategoryAdapter

        workDetailsProductAdapter = WorkDetailsProductAdapter(workProductdataList).apply {
            // Item and child clicks are handled by listener classes that receive both the adapter
            // and this activity.
            setOnItemClickListener(ProductItemClickListener(this, this@GuidanceDetailsActivity))
            setOnItemChildClickListener(ProductItemChildClickListener(this, this@GuidanceDetailsActivity))
        }
        UI_WorkDetailsRecyclerView.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@GuidanceDetailsActivity, RecyclerView.VERTICAL, false)
            adapter = workDetailsProductAdapter
        }

        aboutListAdapter = GuidanceListAdapter(this, aboutDataList).apply {
            // The empty layout is inflated against the RecyclerView's parent and shows while
            // aboutDataList has no items.
            val inflate = UI_RecyclerView.parent as ViewGroup
            setEmptyView(R.layout.empty_layout, inflate)
            setOnItemClickListener(GuidanceItemClickListener)
        }

        UI_RecyclerView.apply {
            // Nested scrolling is off, so only the outer NestedScrollView scrolls, which keeps its
            // scrollY a true measure of how far through the sections the user is.
            isNestedScrollingEnabled = false
            adapter = aboutListAdapter
            layoutManager = LinearLayoutManager(this@GuidanceDetailsActivity, RecyclerView.VERTICAL, false)
        }

        // A full-screen dialog with a transparent background, so only the inflated gift layout is
        // visible.
        giftDialog = Dialog(this).apply {
            window.setBackgroundDrawableResource(android.R.color.transparent) //去掉dialog的外边框
            val window = window
            val params = window.attributes
            params.width = ScreenUtils.getScreenWidth()
            params.height = ScreenUtils.getScreenHeight()
            window.attributes = params
        }
        val inflate = LayoutInflater.from(this).inflate(R.layout.activity_guidance_details_gift_dialog, null)
        val uiSoftContent = inflate.findViewById<LinearLayout>(R.id.UI_SoftContent)
        val uiGiftClose = inflate.findViewById<ImageView >(R.id.UI_SoftClose)

        giftDialog.setContentView(inflate)

        // The gift button exists only for shop-theme entries; SoftGuidanceObserver receives
        // UI_SoftContent to fill with the response.
        if (shopThemeDetailBean != null) {
            UI_ImgSoft.visibility = View.VISIBLE
            RetrofitManager.instance.apiService().getLdActivity().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SoftGuidanceObserver(this, uiSoftContent))
        } else {
            UI_ImgSoft.visibility = View.GONE
        }


        // Closing through the button calls dismiss, which does not fire the cancel listener, so
        // the gift button is restored here as well.
        uiGiftClose.setOnClickListener {
            UI_ImgSoft.visibility = View.VISIBLE
            giftDialog.dismiss()
        }

        // The button is hidden while the dialog is up and comes back on close or on cancel (back
        // key or outside tap).
        UI_ImgSoft.setOnClickListener {
            giftDialog.show()
            UI_ImgSoft.visibility = View.GONE
        }

        giftDialog.setOnCancelListener {
            UI_ImgSoft.visibility = View.VISIBLE
        }
    }

    // The target is the sum of the earlier sections' heights minus the tab height, which equals
    // the start of that tab's range. Example: heights [600, 800, 500] and tab 2 give 1400 - 120 =
    // 1280. Tab 0 uses fullScroll to the top instead of scrolling to -120.
    private fun scrollToView(tabIndex: Int) {
        if (tabIndex != 0) {
            Ui_NestedScrollView.smoothScrollTo(0, (childPosition.take(tabIndex).sum() - TAB_LAYOUT_HEIGHT))
        } else Ui_NestedScrollView.fullScroll(ScrollView.FOCUS_UP)
    }

    private fun initData() {

        // Both streams are cast to Observable<Any> so they can be merged; onSuccess then tells the
        // results apart by type.
        val aboutStrategyCase = RetrofitManager.instance.apiService().getAboutStrategyCase(caseid, 1) as Observable<Any>
        val designCaseDetail = RetrofitManager.instance.apiService().DesignCaseDetail_V2019830(caseid) as Observable<Any>

        // mergeDelayError passes on each response as it arrives and holds back an error until both
        // streams end, so one failed request does not stop the other's section from filling.
        Observable.mergeDelayError(aboutStrategyCase, designCaseDetail).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<Any>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: Any) {
                    if (model is GuidanceListBean) {
                        model.Data?.List?.let {
                            aboutDataList.clear()
                            // Only the first 20 related cases are kept, replacing any earlier
                            // list.
                            aboutDataList.addAll(it.take(20))
                            aboutListAdapter.notifyDataSetChanged()
                        }
                    } else if (model is GuidanceDetailsBean) {
                        if (model.Data != null) {
                            dataBean = model.Data
                            setUI(model.Data)
                        }
                    }
                }
            })
    }

    // The section fillers run first and the heights are read last, after layout, so that
    // childPosition reflects the final content, including sections that were hidden or rebuilt.
    private fun setUI(data: GuidanceDetailsBean.DataBean) {
        initPrat0(data)
        initPart1(data)
        initPart2(data)
        initPart3(data)
        initPart4(data)
        initPart5(data)
        initPart9(data)
        // CustomQuote counts as present when |value| ≥ 1e-6, which keeps tiny floating-point noise
        // from adding a row. With products null but a quote present, the list is cleared and holds
        // only the custom row.
        if (data.products != null || Math.abs(data.CustomQuote) >= 1e-6) {
            if (data.products != null) initPrat6(data.products) else workProductdataList.clear()
            if (Math.abs(data.CustomQuote) >= 1e-6) {
                // The custom-quote row is inserted at index 0, ahead of the categories that
                // initPrat6 added.
                workProductdataList.add(0, WorkDetailsBean.DataBean.ProductsBean.ProductListBean().apply {
                    CategoryName = "全屋定制"
                    CategoryAmount = data.CustomQuote.toString()
                })

                workDetailsProductAdapter.expandAll()
                workDetailsProductAdapter.notifyDataSetChanged()
            }
        }

        initBottomBtnPart(data)
        initPart7(data)
        // Each post runs after layout, once height is known. Posted runnables run in the order
        // they were posted, so each add(i, …) is an append that keeps the index aligned with child
        // i.
        childPosition.clear()
        UI_LinearLayoutCompat.apply {
            for (i in 0 until(childCount)) {
                getChildAt(i).apply {
                    post {
                        childPosition.add(i, height)
                    }
                }
            }
        }
    }

    private fun initBottomBtnPart(data: GuidanceDetailsBean.DataBean) {


        UI_BottomShareCount.text = data.ShareCount.toString()
        UI_BottomCollectCount.text = data.CollectionCount.toString()
        // IsCollection 0 selects the collect_title icon; any other value selects the collect icon.
        UI_BottomCollect.setImageResource(if (data.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
        UI_BottomCommentCount.text = data.CommentCount.toString()


        UI_BottomComment.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, CaseCommentActivity::class.java)
            intent.putExtra("caseId", data.caseId)
            ActivityUtils.startActivity(intent)
        }

        // Collect toggling is delegated to a listener that is given this activity and the detail
        // data.
        UI_BottomCollect.setOnClickListener(BottomCollectClickListener(this, data))

        // With a shop theme present, the theme's share fields and caseid are used. Otherwise the
        // case's link and id are used, its name or a fixed title when the name is empty, and a
        // fixed description.
        UI_BottomShare.setOnClickListener {  //分享
            if (shopThemeDetailBean != null) {
                ShareDiaLog.createBuilder(this).setPageType_2(2).setPageTypeID_2(caseid)
                    .setUrl(shopThemeDetailBean!!.Data.shareLink)
                    .setTitle(shopThemeDetailBean!!.Data.shareTitle)
                    .setContext(shopThemeDetailBean!!.Data.shareDescription).showAllowingStateLoss()
            } else {
                val title = if (data.CaseName.isNullOrEmpty()) "攻略详情" else data.CaseName
                ShareDiaLog.createBuilder(this).setPageType_2(2).setPageTypeID_2(data.caseId)
                    .setUrl(data.ShareLink)
                    .setTitle(title)
                    .setContext("悦览 - 家居场景化智能导购").showAllowingStateLoss()
            }
        }
    }

    // Fills the header: title with a fallback text, designer avatar that opens the designer's
    // profile, name, follow button, cover image and a 3D or scene tag.
    private fun initPrat0(data: GuidanceDetailsBean.DataBean) {
        UI_Part0Title.text = if (data.CaseName.isNullOrEmpty()) "暂无描述" else data.CaseName
        UI_Part0Avatar.loadCircle(data.DesignerFace)
        UI_Part0Avatar.setOnClickListener {
            val intent = Intent()
            intent.putExtra("userId", data.DesingerId)
            intent.setClass(this, UserDetailsActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        UI_Part0Name.text = data.DesignerName
        val textView = UI_Page0Follow
        // IsFollow 1 shows the followed label and light background; any other value shows the
        // follow label.
        textView.text = if (data.IsFollow == 1) "已关注" else "+ 关注"
        textView.setBackgroundResource(if (data.IsFollow == 1) R.drawable.rect_yellow_14 else R.drawable.rect_yellow_dark_14)
        textView.setTextColor(Color.BLACK)

        // The follow listener receives the TextView so it can update the label itself after a
        // toggle.
        textView.setOnClickListener(FollowClickListener(textView, this, data))


        // The request uses the application context, so Glide does not tie it to this activity's
        // lifecycle. It decodes at the case's own width and height, and the bitmap is handed to
        // the listener.
        val imapicApplicationInstance = ImapicApplication.application
        Glide.with(imapicApplicationInstance!!).asBitmap()
            .addListener(PartZeroImageRequestListener(this@GuidanceDetailsActivity, data))
            .load(data.CaseImage)
            .submit(data.ImageWidth, data.ImageHeight)

        // The tag shows the 3D icon when there is no panorama URL and the scene icon otherwise.
        if (data.PanoramaImgUrl.isNullOrEmpty()) {
            UI_Part0Tag3D.setImageResource(R.drawable.work_details_3d)
        } else UI_Part0Tag3D.setImageResource(R.drawable.work_details_scene)
    }

    private fun initPart1(data: GuidanceDetailsBean.DataBean) {
        UI_Page1Text.text = data.StrategyTip
    }

    // Greys the first three characters, which are the label and its colon. Every caller's fixed
    // prefix is at least that long, so the span end never exceeds the text.
    private fun setPart2TextSpannableString(text: String): SpannableString {
        val spannableString = SpannableString(text)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun initPart2(data: GuidanceDetailsBean.DataBean) {
        UI_Page2StrategySpace.text = setPart2TextSpannableString("空间：  ${data.StrategySpace}")
        UI_Page2StrategySize.text = setPart2TextSpannableString("面积：  ${data.StrategySize}")
        UI_Page2StrategyStyle.text = setPart2TextSpannableString("风格：  ${data.StrategyStyle}")
        UI_Page2StrategyBudget.text = setPart2TextSpannableString("预算：  ${data.StrategyBudget}")
        UI_Page2MasterJobText.text = data.StrategyJob
        UI_Page2MasterAgeText.text = data.StrategyAge
        UI_Page2MasterAreaText.text = data.StrategyDistrict
        UI_Page2MasterBioText.text = data.StrategyIntroduce
        // Uses the description of the first part with that exact name; with no such part the text
        // becomes null and the view is blank.
        UI_Page2MasterIdeaText.text = data.Parts.firstOrNull { it.PartName == "小小心得"}?.Description
        UI_PLLHouseTypeAttribute.progress = data.CaseAttribute.HouseTypeAttribute
        UI_PLLColorAttribute.progress = data.CaseAttribute.ColorAttribute
        UI_PLLFunctionAttribute.progress = data.CaseAttribute.FunctionAttribute
        UI_PLLBudgetAttribute.progress = data.CaseAttribute.BudgetAttribute
    }

    // Uses the first image of the first part whose name matches; the height keeps that image's
    // aspect ratio at imageWidth. If there is no such part, the whole section is hidden.
    private fun initPart3(data: GuidanceDetailsBean.DataBean) {
        data.Parts.firstOrNull { it.PartName == "户型布局" }?.apply {
            val second = ImageParts[0]
            UI_Page3Image.apply {
                layoutParams = layoutParams.apply {
                    width = imageWidth.toInt()
                    // Example: a 1200x900 image at width 948 gives 900/1200 × 948 = 711.
                    height = (second.Height.toFloat() / second.Width * imageWidth).toInt()
                }
                load(second.Url)
            }
            UI_Page3Text.text = Description
        } ?: let {
            UI_Part3.visibility = View.GONE
        }
    }

    // Same flow as initPart3 but for a different part name; the section is hidden when that part
    // is missing.
    private fun initPart4(data: GuidanceDetailsBean.DataBean) {
        data.Parts.firstOrNull { it.PartName == "色彩搭配" }?.apply {
            val second = ImageParts[0]

            UI_Page4Image.apply {
                layoutParams = layoutParams.apply {
                    width = imageWidth.toInt()
                    height = (second.Height.toFloat() / second.Width * imageWidth).toInt()
                }
                load(second.Url)
            }

            UI_Page4Text.text = Description
        } ?: let {
            UI_Part4.visibility = View.GONE
        }
    }

    // Every part whose name starts with the prefix gets its own inflated page, tagged with its
    // full PartName. Views are removed first so that a reload on onStart does not duplicate the
    // pages.
    private fun initPart5(data: GuidanceDetailsBean.DataBean) {
        UI_Part5.removeAllViews()
        val views: List<View> = data.Parts.filter {
            it.PartName.startsWith("功能分区")
        }.map {
            layoutInflater.inflate(R.layout.guidance_page_item, null).also { view ->
                val second = it.ImageParts[0]
                view.findViewById<ImageView>(R.id.UI_PageImage).apply {
                    layoutParams = layoutParams.apply {
                        width = imageWidth.toInt()
                        height = (second.Height.toFloat() / second.Width * imageWidth).toInt()
                    }
                    load(second.Url)
                }
                view.findViewById<TextView>(R.id.UI_PageText).text = it.Description
                view.findViewById<TextView>(R.id.UI_PageTag).text = it.PartName
            }
        }

        views.forEach {
            UI_Part5.addView(it)
        }
    }

    // Rebuilds both product lists. Each category gets its products as sub items, and its amount is
    // their sum through Arith.add. Example: a category with products of 100.0 and 250.5 shows
    // 350.5.
    private fun initPrat6(products: GuidanceDetailsBean.DataBean.ProductsBean) {
        workProductdataList.clear()
        categorygDataList.clear()

        // Counts products across all categories for the totals row; for example, 3 and 2 products
        // give 5.
        var totalSize = 0
        products.ProductList.forEach { productListBean ->
            var categoryAmount = 0.0
            totalSize += productListBean.pros.size
            productListBean.pros.forEach {
                productListBean.addSubItem(it)
                categoryAmount = Arith.add(categoryAmount, it.Amount)
            }
            productListBean.CategoryAmount = "${categoryAmount}"
            workProductdataList.add(productListBean)
            categorygDataList.add(productListBean)
        }
        categorygDataList.add(WorkDetailsBean.DataBean.ProductsBean.ProductListBean().apply {
            // PriceCount is turned into ten-thousands with Arith.div at scale 3 for the totals
            // row.
            CategoryAmount = "总价 ：${Arith.div(products.PriceCount, 10000.0, 3)}万"
            CategoryName = "合计 ：${totalSize}件"
        })
        UI_Part6ShowAll.setOnClickListener {
            ARouter.getInstance().build("/guidance/product_details/activity").withInt("caseid", caseid).navigation()
        }

        workDetailsCategoryAdapter.notifyDataSetChanged()
        workDetailsProductAdapter.expandAll()
        workDetailsProductAdapter.notifyDataSetChanged()
    }

    // Fills the group-buy panel. With no group-buy info or product list it returns and leaves the
    // panel as the layout defines it.
    private fun initPart7(data: GuidanceDetailsBean.DataBean) {

        if (data.GroupbuyingInfo == null || data.GroupbuyingInfo.productlist == null) {
            return
        }

        UI_ProductGroupLayout.visibility = View.VISIBLE
        var isCanGroupBuy = false
        val productGroupAdapter = ProductGroupAdapter(this, data.GroupbuyingInfo.productlist as ArrayList<GuidanceDetailsBean.GroupBuyProductBean>)
        UI_ProductGroup.adapter = productGroupAdapter
        UI_ProductGroup.layoutManager = LinearLayoutManager(this)
        if (!productGroupDecorated) {
            UI_ProductGroup.addItemDecoration(CommonItemDecoration(dp2px(10, this), dp2px(10, this)))
            productGroupDecorated = true
        }

        //其他团购信息
        UI_TvProductGroupCountLimit.text = data.GroupbuyingInfo.GroupbuyingProgramme.ProgrammeName
        // The original price is shown struck through next to the discounted one.
        UI_TvProductGroupEndPrice.text = "￥" + data.GroupbuyingInfo.CurrentGroupbuying.discountAmount.toString()
        UI_TvProductGroupStartPrice.apply {
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            text = "￥" + data.GroupbuyingInfo.CurrentGroupbuying.orginAmount.toString()
        }

        // The count text is set only when at least one person has joined; otherwise the layout's
        // default text stays.
        if (data.GroupbuyingInfo.CurrentGroupbuying.CurGroupBuyNum > 0) { // 已团购人数
            UI_TvProductGroupPersonCount.text = (data.GroupbuyingInfo.CurrentGroupbuying.CurGroupBuyNum.toString() + "人已拼")
        }

        //团购结束时间
        val curGroupBuyTime = data.GroupbuyingInfo.CurrentGroupbuying.EndTime.toString()
        // Begin and end times are parsed in the default time zone; a value that does not match the
        // pattern makes parse throw ParseException.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val date = dateFormat.parse(curGroupBuyTime)
        val distanceEndTime = date.time - Date().time //ms差值
        val currentDate = Date().time
        //团购开始时间
        val dateFormatStart = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val dateStart = dateFormatStart.parse(data.GroupbuyingInfo.CurrentGroupbuying.BeginTime.toString())
        val distanceStartTime = currentDate - dateStart.time


        // distanceStartTime is now minus begin and distanceEndTime is end minus now. Example:
        // begin 10:00, end 12:00 and now 11:00 give 3,600,000 for each, which is the active case
        // with a one-hour countdown to the end. Before 10:00 the start countdown gets the absolute
        // wait.
        if (distanceStartTime >= 0 && distanceEndTime >= 0) {   //可团购
            isCanGroupBuy = true
            GroupBuyCountdown(isCanGroupBuy, distanceEndTime, distanceEndTime, 1000, this, data).start()
        } else if (distanceStartTime < 0) {   //未到团购时间
            isCanGroupBuy = false
            val mSecond = Math.abs(distanceStartTime)
            GroupBuyStartCountdown(isCanGroupBuy, distanceStartTime, mSecond, 1000, this, data).start()
        } else if (distanceEndTime < 0) { //团购结束
            isCanGroupBuy = false
            UI_TvProductGroupTimeLimit.text = "拼团已结束"
        }

        // A joined user with an unpaid order (orderStatu 0) gets an enabled red button leading to
        // the order; a paid one (1) gets a disabled grey button. Other status values leave the
        // button as it was. A user who has not joined gets the join listener, which is also told
        // whether buying is open now.
        if (data.GroupbuyingInfo.CurrentGroupbuying.isJoinGroupbuying) {      //用户已加入团购
            if (data.GroupbuyingInfo.CurrentGroupbuying.orderStatu == 0) {//订单未支付
                UI_BtnProductGroupGo.apply {
                    isEnabled = true
                    setBackgroundResource(R.drawable.rect_red_2)
                    setOnClickListener(GroupBuyGoClickListener(isCanGroupBuy, this@GuidanceDetailsActivity, data))
                }
            } else if (data.GroupbuyingInfo.CurrentGroupbuying.orderStatu == 1) {//订单已支付,加入团购按钮不可点击
                UI_BtnProductGroupGo.apply {
                    isEnabled = false
                    setBackgroundResource(R.drawable.rect_gray_2)
                }
            }
        } else {//用户未加入团购
            UI_BtnProductGroupGo.run {
                isEnabled = true
                setBackgroundResource(R.drawable.rect_red_2)
                setOnClickListener(GroupBuyJoinClickListener(isCanGroupBuy, this@GuidanceDetailsActivity, data))
            }
        }
    }

    // Joins the current group-buy round by caseid and round code. Code 200 opens the group cart
    // with the products, prices, discount rate and the returned code. A Message equal to the fixed
    // existing-unpaid-order text opens payment for the returned order id, with an empty CartId
    // list. Any other result shows Message as a toast.
    internal fun joinGroupbuyingRequest(data: GuidanceDetailsBean.GroupbuyingInfoBean) {
        RetrofitManager.instance.apiService()
            .JoinGroupbuying(caseid, data.CurrentGroupbuying.code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<JoinGroupbuyingBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: JoinGroupbuyingBean) {
                    if (model.Code == 200) {
                        val intent = Intent()
                        intent.putExtra("productGroup", data.productlist as ArrayList<GuidanceDetailsBean.GroupBuyProductBean>)
                        intent.putExtra("orginAmount", data.CurrentGroupbuying.orginAmount)
                        intent.putExtra("discountAmount", data.CurrentGroupbuying.discountAmount)
                        intent.putExtra("GBDiscount", data.GroupbuyingProgramme.GBDiscount.toDouble())
                        intent.putExtra("groupbuyingCode", model.Data.code)
                        intent.setClass(this@GuidanceDetailsActivity, ShoppingCartGroupActivity::class.java)
                        startActivity(intent)
                    } else if (TextUtils.equals("您已经存在尚未支付的拼团订单", model.Message)) {
                        val intent = Intent()
                        val arrayOrderId = ArrayList<Int>()
                        arrayOrderId.add(model.Data.orderId)
                        intent.putExtra("OrderIds", arrayOrderId)
                        intent.putExtra("Amount", data.CurrentGroupbuying.discountAmount)
                        intent.putExtra("CartId", ArrayList<Int>())
                        intent.setClass(this@GuidanceDetailsActivity, OrderPayActivity::class.java)
                        ActivityUtils.startActivity(intent)
                    } else {
                        ToastUtils.showShort(model.Message)
                    }
                }
            })
    }

    // Shows the install-remark list only when there is at least one remark; otherwise it returns
    // and leaves the layout unchanged.
    private fun initPart9(data: GuidanceDetailsBean.DataBean) {

        if (data.installRemark == null || data.installRemark!!.size <= 0) {
            return
        }

        UI_RemarkLayout.visibility = View.VISIBLE
        val installRemarkAdapter = InstallRemarkAdapter(this, data.installRemark as ArrayList<GuidanceDetailsBean.InstallRemarkBean>)
        UI_RecyclerViewRemark.adapter = installRemarkAdapter
        UI_RecyclerViewRemark.layoutManager = LinearLayoutManager(this)
    }


    // Any PaySuccessEvent on RxBus closes this screen; the subscription is kept in
    // compositeDisposable.
    private fun initEvent() {
        compositeDisposable.add(RxBus.get().register(PaySuccessEvent::class.java, Consumer {
            finish()
        }))
    }
}
