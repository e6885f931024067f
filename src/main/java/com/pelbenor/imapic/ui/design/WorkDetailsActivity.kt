/*
 * Shows one design case, identified by the "caseId" intent extra: a vertical product list whose
 * header view holds the cover, designer and owner info, tag rows and a category price table.
 * initView builds adapters over the ArrayList fields once. initData runs on every onStart and
 * re-fetches the case, then refreshUI and refreshHead clear and refill those lists before
 * notifying the adapters. The collect, follow and product-collect buttons call the API and change
 * the local bean and views only in onSuccess, so the next tap picks the opposite request.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserRequsertTagHorizontalAdapter
import com.pelbenor.imapic.adapter.UserTagHorizontalAdapter
import com.pelbenor.imapic.adapter.WorkDetailsCategoryAdapter
import com.pelbenor.imapic.adapter.WorkDetailsProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.WorkDetailsBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.utils.Arith

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_work_details.*

import okhttp3.ResponseBody

class WorkDetailsActivity:BaseActivity() {

    private lateinit var userTagHorizontalAdapter:UserTagHorizontalAdapter
    private lateinit var userRequsertTagHorizontalAdapter:UserRequsertTagHorizontalAdapter
    private lateinit var workDetailsCategoryAdapter:WorkDetailsCategoryAdapter
    /**
     * Falls back to 0 when the intent has no "caseId" extra; initData and the comment screen both
     * read it.
     */
    private var caseId = 0
    private var isQRCode = false
    private lateinit var headView:LinearLayoutCompat

    private val tagDataList = ArrayList<String>()//标签
    private val requsertTagDataList = ArrayList<String>()//期望风格


    /**
     * Also gets one extra summary row per refresh, which never goes into dataList.
     */
    private val categorygDataList = ArrayList<WorkDetailsBean.DataBean.ProductsBean.ProductListBean>()//商品列表分类头
    private lateinit var workDetailsProductAdapter: WorkDetailsProductAdapter
    /**
     * refreshUI adds only the category header beans here; their product rows are attached as sub
     * items and appear once expandAll runs.
     */
    private val dataList = ArrayList<MultiItemEntity>()//商品列表

    /**
     * initView runs here, before onStart, so the adapters and headView exist before initData can
     * call refreshUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_details)
        initView()
    }
    /**
     * Re-fetching on every start refreshes counts and state after returning from the comment or
     * product screens.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    private fun initView(){
        caseId = intent.getIntExtra("caseId",0)
        isQRCode = intent.getBooleanExtra("isQRCode",false)

        UI_BackBtn.setOnClickListener {
            this@WorkDetailsActivity.finish()
        }

        /*初始化HeadView*/
        headView = layoutInflater.inflate(R.layout.head_work_details,null) as LinearLayoutCompat
        // The tag block and the description stay hidden, even though refreshHead still writes the
        // description text.
        headView.findViewById<ConstraintLayout>(R.id.UI_DesignTag).visibility = View.GONE
        headView.findViewById<TextView>(R.id.UI_HeadDesignDescription).visibility = View.GONE

        /*初始化ProductAdapter*/
        val adapter = WorkDetailsProductAdapter(dataList)
        // Only product rows (ProsBean) with a non-zero Id open details; category header rows fall
        // through the type check and do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.dataList[position] as MultiItemEntity
            if(item is WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean){
                if(item.Id!=0){
                    val intent = Intent().apply {
                        setClass(this@WorkDetailsActivity, ProductDetailsActivity::class.java)
                        putExtra("productId",item.Id)
                    }
                    ActivityUtils.startActivity(intent)
                }
            }
        }

        // A child click on a product row toggles that product's collection. IsCollection is read
        // at tap time to choose cancel or add.
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.dataList[position] as MultiItemEntity
            if(item is WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean){
                if(item.Id!=0){
                    val observable :Observable<ResponseBody>
                    if (item.IsCollection){//已收藏，取消收藏
                        observable = RetrofitManager.getInstance().apiService().cancelProductCollect(item.Id)
                    }else{//未收藏，添加收藏
                        observable = RetrofitManager.getInstance().apiService().addProductCollect(item.Id)
                    }
                    // Paired with hideProgress in onCompleted below.
                    showProgress()
                    observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object:HttpObserver<ResponseBody>(){
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                (adapter.dataList[position] as WorkDetailsBean.DataBean.ProductsBean.ProductListBean.ProsBean).IsCollection = !item.IsCollection
                                workDetailsProductAdapter.notifyDataSetChanged()
                            }
                        })

                }
            }
        }
        // The listeners above refer to this field, which is assigned before any click can happen.
        workDetailsProductAdapter = adapter
        UI_WorkDetailsRecyclerView.layoutManager = LinearLayoutManager(this,LinearLayout.VERTICAL,false)
        UI_WorkDetailsRecyclerView.adapter = workDetailsProductAdapter
        // headView is added as the adapter header, so the tag, category and designer views inside
        // it scroll with the product list.
        workDetailsProductAdapter.addHeaderView(headView)

        /*初始化tagAdapter*/
        userTagHorizontalAdapter = UserTagHorizontalAdapter(tagDataList)
        // The tag rows scroll horizontally inside the header.
        headView.findViewById<RecyclerView>(R.id.UI_UserTags).let {
            it.layoutManager = LinearLayoutManager(this@WorkDetailsActivity,LinearLayoutManager.HORIZONTAL,false)
            it.adapter = userTagHorizontalAdapter
        }

        /*初始化期望风格Adapter*/
        userRequsertTagHorizontalAdapter = UserRequsertTagHorizontalAdapter(requsertTagDataList)
        headView.findViewById<RecyclerView>(R.id.UI_RequsertTags).let {
            it.layoutManager = LinearLayoutManager(this@WorkDetailsActivity,LinearLayoutManager.HORIZONTAL,false)
            it.adapter = userRequsertTagHorizontalAdapter
        }

        /*初始化分类Adapter*/
        workDetailsCategoryAdapter = WorkDetailsCategoryAdapter(categorygDataList)
        // The category table inside the header stacks vertically, one row per category plus the
        // total row.
        headView.findViewById<RecyclerView>(R.id.UI_CategoryRecyclerView).let {
            it.layoutManager = LinearLayoutManager(this,LinearLayout.VERTICAL,false)
            it.adapter = workDetailsCategoryAdapter
        }

        /*评论*/
        UI_CommentIcon.setOnClickListener {
            ActivityUtils.startActivity(Intent().apply {
                setClass(this@WorkDetailsActivity,CaseCommentActivity::class.java)
                putExtra("caseId",caseId)
            })
        }
    }

    /**
     * Results arrive on the main thread, so refreshUI may touch views directly. A response with
     * null Data leaves the screen as it was.
     */
    private fun initData(){
        RetrofitManager.getInstance().apiService().getDesignCaseDetailV3(caseId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :HttpObserver<WorkDetailsBean>(){
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: WorkDetailsBean) {
                    val data = model.Data

                    if(data!=null)
                        refreshUI(data)
                }
            })
    }

    /**
     * Rebuilds the product list, the category table, the counters, the collect and share buttons
     * and the install remarks from one response, then delegates header fields to refreshHead.
     */
    private fun refreshUI(workDetailsBean:WorkDetailsBean.DataBean){
        UI_CollectionCount.text = workDetailsBean.CollectionCount.toString()
        UI_CommentCount.text = workDetailsBean.CommentCount.toString()
        UI_ShareCount.text = workDetailsBean.ShareCount.toString()

        /*刷新商品列表*/
        dataList.clear()
        categorygDataList.clear()
        // Counts products across all categories for the total row. For example, categories with 3
        // and 2 products give "合计 ：5件".
        var size = 0
        if(workDetailsBean.products!=null && workDetailsBean.products.ProductList!=null){//商品
            for (productListBean in workDetailsBean.products.ProductList) {
                // Each category's amount is summed with Arith.add. For example, products of 1200.5
                // and 300 would give CategoryAmount "1500.5".
                var amount = 0.0
                size += productListBean.pros.size
                for (product in productListBean.pros) {
                    // Registers the product as a sub item of its category header; expandAll later
                    // inserts it after the header in dataList.
                    productListBean.addSubItem(product)
                    amount = Arith.add(amount,product.Amount)
                }
                productListBean.CategoryAmount = amount.toString()

                dataList.add(productListBean)//商品头
                categorygDataList.add(productListBean)
            }
        }

        /*刷新分类列表*/
        if(workDetailsBean.products!=null){
            // The summary row is a fresh bean appended only to categorygDataList, so it closes the
            // header table but never appears among the products.
            val productListBean = WorkDetailsBean.DataBean.ProductsBean.ProductListBean()
            productListBean.CategoryAmount = "总价 ："+Arith.div(workDetailsBean.products.PriceCount,10000.0,3)+"万"
            productListBean.CategoryName = "合计 ："+size+"件"
            categorygDataList.add(productListBean)
        }
        workDetailsCategoryAdapter.notifyDataSetChanged()
        // Must follow the rebuild so every category's sub items are inserted before the list is
        // redrawn.
        workDetailsProductAdapter.expandAll()
        workDetailsProductAdapter.notifyDataSetChanged()

        refreshHead(workDetailsBean)

        /*刷新收藏按钮*/
        UI_CollectionIcon.load(if(workDetailsBean.IsCollection==0) R.drawable.product_collect_title else R.drawable.product_collect)
        // The listener is replaced on every refresh and reads the bean at tap time. Because
        // onSuccess changes IsCollection, the next tap sends the opposite request.
        UI_CollectionIcon.setOnClickListener {
            if(workDetailsBean.IsCollection == 0){
                RetrofitManager.getInstance().apiService().collectcase(workDetailsBean.caseId,2).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object:HttpObserver<ResponseBody>(){
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            workDetailsBean.IsCollection = 1
                            UI_CollectionIcon.load(if(workDetailsBean.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                            // The prefix increment updates the bean and shows the new value, so 7
                            // becomes 8, and a later cancel can show 7 again.
                            UI_CollectionCount.text = (++workDetailsBean.CollectionCount).toString()
                        }
                    })
            }else{
                RetrofitManager.getInstance().apiService().calcelcollectcase(workDetailsBean.caseId,2).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object:HttpObserver<ResponseBody>(){
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            workDetailsBean.IsCollection = 0
                            UI_CollectionIcon.load(if(workDetailsBean.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                            // The prefix decrement keeps the bean and the label in step, taking 8
                            // back to 7.
                            UI_CollectionCount.text = (--workDetailsBean.CollectionCount).toString()
                        }
                    })
            }
        }

        /*分享*/
        UI_ShareIcon.setOnClickListener {
            // Shares the case's ShareLink with the case id and page type 2 attached.
            ShareDiaLog.createBuilder(this).setPageType_2(2).setPageTypeID_2(workDetailsBean.caseId).
            setUrl(workDetailsBean.ShareLink).setTitle("我的设计").setContext("示例 - 家居场景化智能导购").showAllowingStateLoss()
        }

        /*刷新装修备注*/
        UI_InstallRemark.removeAllViews()
        if(workDetailsBean.installRemark!=null){
            for (installRemarkBean in workDetailsBean.installRemark) {

                /*图片*/
                ImageView(this).let {
                    // The view is added before its layoutParams are read. Until addView, a view
                    // created in code has no params; after it, they are LinearLayout.LayoutParams,
                    // which the cast relies on.
                    UI_InstallRemark.addView(it)
                    val params = it.layoutParams as LinearLayout.LayoutParams
                    params.width = ScreenUtils.getScreenWidth()
                    // Keeps the image's aspect ratio at full screen width. For example, a 1080x720
                    // image on a 1440 px screen gets 720/1080 × 1440 = 960 px height.
                    params.height = ((installRemarkBean.ImageHeight / (installRemarkBean.ImageWidth *1f)) * params.width ).toInt()
                    it.layoutParams = params
                    it.load(installRemarkBean.ImgUrl)
                }

                /*备注*/
                TextView(this).let {
                    UI_InstallRemark.addView(it)
                    // Width is set on the params the parent just assigned; the bottom margin then
                    // spaces this remark from the next image.
                    it.layoutParams.width = ScreenUtils.getScreenWidth()
                    val params = it.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(0,0,0,dp2px(15, this))

                    it.text = installRemarkBean.Remark
                    // applyDimension with COMPLEX_UNIT_PX returns 12 unchanged, and
                    // setTextSize(float) treats its argument as sp, so the text ends up 12sp.
                    it.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 12.0f, it.getResources().getDisplayMetrics()))
                    it.setTextColor(Color.parseColor("#666666"))
                    it.setBackgroundColor(Color.parseColor("#FFFCEB"))
                    it.gravity = (Gravity.LEFT)
                    it.setPadding(dp2px(15, this),dp2px(20, this),0, dp2px(20, this))
                }
            }

        }
    }

    /**
     * Fills the header's cover, designer and owner fields and the two tag lists, and wires the
     * follow button. Nullable strings fall back to "" so views never receive null.
     */
    private  fun refreshHead(workDetailsBean:WorkDetailsBean.DataBean){

        /*封面*/
        headView.findViewById<ImageView>(R.id.UI_HeadImg)
            .apply {
                // With a null CaseImage the previous cover stays; the click still opens the web
                // page for Link.
                if(workDetailsBean.CaseImage!=null){
                    load(workDetailsBean.CaseImage)
                }
                setOnClickListener {
                    ActivityUtils.startActivity(Intent().apply {
                        setClass(this@WorkDetailsActivity,LandscapeGuideWebViewActivity::class.java)
                        putExtra("url",workDetailsBean.Link)
                    })
                }
        }

        /*刷新标题*/
        headView.findViewById<TextView>(R.id.UI_HeadDesignDescription).let {
            it.text = workDetailsBean.CaseDescription ?: ""
        }

        /*刷新设计师信息*/
        headView.findViewById<ImageView>(R.id.UI_DesignerFace).loadCircle(workDetailsBean.DesignerFace ?: "")
        headView.findViewById<TextView>(R.id.UI_DesignerName).text = workDetailsBean.DesignerName ?: ""
        // DesignerSex 2 shows the female icon; every other value shows the male one. Owner sex
        // below follows the same rule.
        headView.findViewById<ImageView>(R.id.UI_DesignerSex).setImageResource(if(workDetailsBean.DesignerSex==2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
        headView.findViewById<TextView>(R.id.UI_DesignerAge).text = workDetailsBean.DesignerAge.toString()
        headView.findViewById<TextView>(R.id.UI_Follow).let {
            // The label shows "followed" only for IsFollow 1. On tap, only 0 sends a follow
            // request; every other value sends a cancel.
            if(workDetailsBean.IsFollow == 1){
                it.text = "已关注"
                it.setBackgroundResource(R.drawable.shape_rect_yellowish_14)
            }else{
                it.text = "+ 关注"
                it.setBackgroundResource(R.drawable.rect_yellow_14)
            }

            // it is the follow TextView, captured so the callbacks can restyle it after the server
            // answers.
            it.setOnClickListener{ _ ->

                if(workDetailsBean.IsFollow==0){
                    showProgress()
                    RetrofitManager.getInstance().apiService().addUserFollowing(workDetailsBean.DesingerId.toString()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(object :HttpObserver<ResponseBody>(){
                            override fun onCompleted() {
                                hideProgress()
                            }
                            override fun onSuccess(model: ResponseBody) {
                                // The bean is updated along with the view, so the next tap on this
                                // same listener sends the cancel request.
                                workDetailsBean.IsFollow = 1
                                it.text = "已关注"
                                it.setBackgroundResource(R.drawable.shape_rect_yellowish_14)
                            }
                        })

                }else{
                    showProgress()
                    RetrofitManager.getInstance().apiService().cancelUserFollowing(workDetailsBean.DesingerId.toString()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(object:HttpObserver<ResponseBody>(){
                            override fun onCompleted() {
                                hideProgress()
                            }
                            override fun onSuccess(model: ResponseBody) {
                                // Resetting to 0 makes the next tap send a follow request again.
                                workDetailsBean.IsFollow = 0
                                it.text = "+ 关注"
                                it.setBackgroundResource(R.drawable.rect_yellow_14)
                            }
                        })
                }
            }
        }

        headView.findViewById<ImageView>(R.id.UI_UserFace).loadCircle(workDetailsBean.UserFace ?: "")
        headView.findViewById<TextView>(R.id.UI_UserName).text = workDetailsBean.UserName ?: ""
        headView.findViewById<ImageView>(R.id.UI_UserSex).setImageResource(if(workDetailsBean.UserSex==2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
        headView.findViewById<TextView>(R.id.UI_UserAge).text = workDetailsBean.UserAge.toString()
        workDetailsBean.products?.PriceCount

        /*刷新业主标签*/
        if(workDetailsBean.UserTags!=null){
            tagDataList.clear()
            tagDataList.addAll(workDetailsBean.UserTags.split(","))
            userTagHorizontalAdapter.notifyDataSetChanged()
        }

        /*刷新期望风格*/
        if(workDetailsBean.Requsert_tag!=null){
            // Parsed the same way as the owner tags above; the list is cleared first so repeated
            // refreshes don't duplicate entries.
            requsertTagDataList.clear()
            requsertTagDataList.addAll(workDetailsBean.Requsert_tag.split(","))
            userRequsertTagHorizontalAdapter.notifyDataSetChanged()
        }

        /*刷新分类列表*/
        workDetailsCategoryAdapter.notifyDataSetChanged()
    }
}
