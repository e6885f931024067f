/*
 * Shows the detail screen for one inspiration photo: the scaled image with product dots, author
 * info, follow state, boards, related products and a paged grid of recommended photos. onCreate
 * wires the listeners and adapters once. onStart calls initData every time the screen becomes
 * visible, and initData fetches the detail for the photoId in the intent. On success it stores the
 * result in inspirationDetailBean, refreshes productsData, clears photoList, resets page, then
 * calls setUI and loadMorePhoto in that order. Click handlers that read inspirationDetailBean
 * first check it is initialized, since they can fire before the first response arrives.
 */
package com.pelbenor.imapic.ui.inspiration

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationAboutProductAdapter
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.bean.SimplyBean
import com.pelbenor.imapic.config.SHARE_PHOTO_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.board.BoardPreviewActivity
import com.pelbenor.imapic.ui.board.BoardsChoiceActivity
import com.pelbenor.imapic.ui.popup.InspirationAboutProductDialog
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.view.dialog.interfaces.IPositiveButtonDialogListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_inspiration.*

import okhttp3.ResponseBody

/**
 * Implements IPositiveButtonDialogListener so a dialog can report a positive click back here;
 * request code 1 carries a product id.
 */
class InspirationActivity : BaseActivity(), IPositiveButtonDialogListener {

    /**
     * Read from the "photoId" intent extra in initData; it is 0 when the extra is absent.
     */
    private var photoId: Int = 0 //灵感图ID
    /**
     * Pixel height of the displayed image, computed in setUI and reused to place the product dots
     * vertically.
     */
    private var imageHeight: Float = 0f
    private lateinit var inspirationPhotoAdapter: InspirationPhotoAdapter
    /**
     * Assigned only when the detail request succeeds; handlers guard with isInitialized before
     * reading it.
     */
    private lateinit var inspirationDetailBean: InspirationDetailBean.ResultBean
    private lateinit var inspirationAboutProductAdapter: InspirationAboutProductAdapter
    /**
     * Copy of the detail's boardPhotos; at most the first 8 are displayed.
     */
    private var boardPhotosList: ArrayList<InspirationDetailBean.ResultBean.BoardPhotosBean> = ArrayList() //房间板list
    /**
     * The same list instance is held by inspirationPhotoAdapter, so it is mutated in place and
     * then the adapter is notified.
     */
    private var photoList: ArrayList<InspirationDetailBean.ResultBean.BoardPhotosBean> = ArrayList() //灵感集合
    /**
     * Shared by reference with inspirationAboutProductAdapter and refilled on each detail load.
     */
    var productsData: ArrayList<InspirationDetailBean.ResultBean.ProductsBean> = ArrayList()
    /**
     * Next page of recommended photos to request; reset to 1 on each detail load and incremented
     * after each successful page.
     */
    var page = 1
    /**
     * Dot views added to the image layout, kept so that a reload can remove them before adding
     * fresh ones.
     */
    private val dotViews: ArrayList<View> = ArrayList()

    /**
     * Only request code 1 is handled, where any is expected to be an Int product id; other codes
     * are ignored.
     */
    override fun onPositiveButtonClicked(requestCode: Int, any: Any) {
        when (requestCode){
            1 -> {
                skipProductDetails(any as Int)
            }
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspiration)
        // Views and listeners are set up once here, while data loading happens in onStart.
        initView()
    }

    private fun initView(){
        UI_BackBtn.setOnClickListener { finish() }
        UI_InspirationBoard.setOnClickListener {
            // Ignores taps made before the first detail response has arrived.
            if (!::inspirationDetailBean.isInitialized) return@setOnClickListener
            val intent = Intent()
            intent.setClass(this, BoardsChoiceActivity::class.java)
            intent.putExtra("photoUrl", inspirationDetailBean.photoLocalUrl)
            intent.putExtra("Name", inspirationDetailBean.photoName)
            intent.putExtra("photoId", photoId)
            ActivityUtils.startActivity(intent)
        }
        UI_InspirationComment.setOnClickListener {
            if (!::inspirationDetailBean.isInitialized) return@setOnClickListener
            val intent = Intent()
            intent.setClass(this, InspirationCommentActivity::class.java)
            intent.putExtra("image", inspirationDetailBean.photoLocalUrl)
            intent.putExtra("photoId", photoId)
            ActivityUtils.startActivity(intent)
        }
        UI_InspirationShare.setOnClickListener {
            if (!::inspirationDetailBean.isInitialized) return@setOnClickListener
            // The share link is built from photoId with type=0, while the detail's own id is
            // passed as the page type id.
            ShareDiaLog.createBuilder(this)
                .setPageType_2(1)
                .setPageTypeID_2(inspirationDetailBean.id)
                .setUrl(SHARE_PHOTO_HTML + "?id=$photoId&type=0")
                .setContext(inspirationDetailBean.description)
                .setTitle(inspirationDetailBean.photoName).showAllowingStateLoss()
        }
        //更多灵感图
        inspirationPhotoAdapter = InspirationPhotoAdapter(this, photoList, false, false)
        // The empty view is attached to the RecyclerView's parent so it can take the list's place.
        inspirationPhotoAdapter.setEmptyView(R.layout.empty_layout, UI_MoreRecyclerView.parent as ViewGroup)
        // Opens another InspirationActivity for the tapped recommended photo, stacked on top of
        // this one.
        inspirationPhotoAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.putExtra("photoId", photoList[position].id)
            intent.setClass(this, InspirationActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        inspirationPhotoAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.UI_UserFace -> {
                        // Opening a user's page from the grid requires login; otherwise the login
                        // screen is shown instead.
                        if (!checkLogin()) {
                            ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                            return@OnItemChildClickListener
                        }
                        val intent = Intent()
                        intent.putExtra("userId", photoList[position].createdBy)
                        intent.setClass(this, UserDetailsActivity::class.java)
                        ActivityUtils.startActivity(intent)
                    }
                }
            }
        // The adapter calls this when the grid scrolls near its end; loadMorePhoto requests the
        // current page value.
        inspirationPhotoAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            loadMorePhoto()
        }, UI_MoreRecyclerView)
        // Two-column staggered grid, so photos of different heights pack together.
        UI_MoreRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_MoreRecyclerView.adapter = inspirationPhotoAdapter
        //与该灵感相关的抽屉
        UI_InspirationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        inspirationAboutProductAdapter = InspirationAboutProductAdapter(this, productsData)
        inspirationAboutProductAdapter.setEmptyView(
            R.layout.empty_layout,
            UI_InspirationAboutProductRecyclerView.parent as ViewGroup
        )
        inspirationAboutProductAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                skipProductDetails(productsData[position].id)
                UI_InspirationDrawer.closeDrawers()
            }
        UI_InspirationAboutProductRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        UI_InspirationAboutProductRecyclerView.adapter = inspirationAboutProductAdapter
        UI_DrawerClose.setOnClickListener { UI_InspirationDrawer.closeDrawers() }
        UI_AboutProductBtn.setOnClickListener {
            if (!::inspirationDetailBean.isInitialized) return@setOnClickListener
            // Without a 3D URL the button opens the product drawer, matching the "商品" label set in
            // setUI; with a 3D URL it adds the photo to the wish list instead.
            if (StringUtils.isTrimEmpty(inspirationDetailBean.photo3DUrl)){
                //没有3D
                if (productsData.size > 0){
                    // Notified before opening because productsData may have been refilled since
                    // the drawer was last shown.
                    inspirationAboutProductAdapter.notifyDataSetChanged()
                    UI_InspirationDrawer.openDrawer(GravityCompat.END)
                }else{
                    ToastUtils.showShort("该场景暂无相关商品")
                }
            }else{
                //有3D
                showProgress()
                // Sends the detail's id, not photoId; the progress shown above is hidden in
                // onCompleted.
                RetrofitManager.getInstance().apiService().addWishByWish(inspirationDetailBean.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<SimplyBean>(){
                        override fun onSuccess(model: SimplyBean) {
                            if (model.success){
                                ToastUtils.showShort("添加成功")
                            }else{
                                // Shows the server message when it is not blank, otherwise a
                                // generic failure toast.
                                if (StringUtils.isTrimEmpty(model.msg)){
                                    ToastUtils.showShort("添加失败")
                                }else{
                                    ToastUtils.showShort(model.msg)
                                }

                            }
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
            }
        }
        // Expanding hides this button for good and reveals the user info block.
        UI_ExpandAll.setOnClickListener {
            UI_ExpandAll.visibility = View.GONE
            UI_UserInfoLayout.visibility = View.VISIBLE
        }
    }

    override
    fun onStart() {
        super.onStart()
        // Because loading runs in onStart, coming back from another screen (comments, region
        // search, boards) reloads the detail and restarts recommendations from page 1.
        initData()
    }

    private fun initData(){
        photoId = intent.getIntExtra("photoId", 0)
        //灵感详情
        showProgress()
        RetrofitManager.getInstance()
            .apiService()
            .getPhotoDetail(photoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationDetailBean>(){
                override fun onSuccess(model: InspirationDetailBean) {
                    //设置灵感头部
                    inspirationDetailBean = model.result
                    // clear plus addAll keeps the same list instance that the product adapter
                    // holds.
                    productsData.clear()
                    productsData.addAll(model.result.products)
                    // Earlier recommended pages are cleared and shown as cleared before page 1 is
                    // requested again, so a reload does not append to old results.
                    photoList.clear()
                    inspirationPhotoAdapter.notifyDataSetChanged()
                    page = 1
                    // setUI and loadMorePhoto both read inspirationDetailBean, so they must run
                    // after it is assigned.
                    setUI()
                    //设置更多灵感
                    loadMorePhoto()
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })


    }

    /**
     * Fills every view from inspirationDetailBean. It runs after each successful detail load, so
     * visibility, text and listeners are all re-set each time.
     */
    @SuppressLint("SetTextI18n")
    private fun setUI(){
        //图片
        val ratio: Float = inspirationDetailBean.width.toFloat() / ScreenUtils.getScreenWidth().toFloat()//求出缩放比
        // Scales the image to screen width. Example: a 2160x1440 image on a 1080 px wide screen
        // gives ratio 2 and imageHeight 720.
        imageHeight = inspirationDetailBean.height.toFloat() / ratio
        val imageLayoutParams: RelativeLayout.LayoutParams = UI_InspirationImage.layoutParams as RelativeLayout.LayoutParams
        val imageLayoutLayoutParams: LinearLayoutCompat.LayoutParams = UI_InspirationImageLayout.layoutParams as LinearLayoutCompat.LayoutParams
        // The image and its container get the same height, so dots positioned inside the container
        // line up with the picture.
        imageLayoutParams.height = imageHeight.toInt()
        imageLayoutLayoutParams.height = imageHeight.toInt()
        UI_InspirationImage.layoutParams = imageLayoutParams
        UI_InspirationImageLayout.layoutParams = imageLayoutLayoutParams
        UI_InspirationImage.load(inspirationDetailBean.photoLocalUrl)
        // isHotArea equal to 1 is the only value that shows the region search entry.
        if (inspirationDetailBean.isHotArea == 1){
            UI_InspirationTvSearch.visibility = View.VISIBLE
        }else{
            UI_InspirationTvSearch.visibility = View.GONE
        }
        UI_InspirationTvSearch.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, InspirationRegionActivity::class.java)
            intent.putExtra("photoId", this.photoId)
            // typeid is 1 when there is no 3D URL and 0 otherwise, the same rule loadMorePhoto
            // uses for its second argument.
            intent.putExtra("typeid", if (StringUtils.isTrimEmpty(inspirationDetailBean.photo3DUrl)) 1 else 0)
            intent.putExtra("inspirationDetailBean", inspirationDetailBean)
            ActivityUtils.startActivityForResult(this, intent, 100)
        }
        UI_InspirationPhotoName.text = inspirationDetailBean.photoName
        // With no Android case URL, product dots are drawn over the image; with one, a 3D entry is
        // shown and the board layout is hidden.
        if (StringUtils.isTrimEmpty(inspirationDetailBean.andriodCaseUrl)){
            UI_Inspiration3D.visibility = View.GONE
            UI_BoardPhotosLayout.visibility = View.VISIBLE
            //商品小红点
            dotViews.forEach { UI_InspirationImageLayout.removeView(it) }
            dotViews.clear()
            for (i in inspirationDetailBean.products){
                // Inflated without a parent, so its layout params come from addView below and are
                // then cast to RelativeLayout.LayoutParams.
                val view = layoutInflater.inflate(R.layout.item_inspiration_image_dot, null)
                view.setOnClickListener {
                    val builder = InspirationAboutProductDialog.createBuilder(this)
                    builder.setData(i).setMargins(0, SizeUtils.dp2px(100f), 0, 0).showAllowingStateLoss()
                }
                UI_InspirationImageLayout.addView(view)
                dotViews.add(view)
                val layoutParams: RelativeLayout.LayoutParams = view.layoutParams as RelativeLayout.LayoutParams
                // Maps the product's position from image pixels to screen pixels. Example: x=540
                // on a 2160 wide image and a 1080 screen gives 270; the 18dp offsets then shift
                // the dot left and up.
                val toX: Float = i.x / inspirationDetailBean.width * ScreenUtils.getScreenWidth()
                val toY: Float = i.y / inspirationDetailBean.height * imageHeight

                layoutParams.setMargins(
                    toX.toInt() - SizeUtils.dp2px(18f),
                    toY.toInt() - SizeUtils.dp2px(18f), 0, 0
                )
                view.layoutParams = layoutParams
            }
        }else{
            UI_Inspiration3D.visibility = View.VISIBLE
            UI_Inspiration3D.setOnClickListener {
                // Re-checks the URL at tap time, because the listener reads the current
                // inspirationDetailBean.
                if (StringUtils.isTrimEmpty(inspirationDetailBean.andriodCaseUrl))
                    return@setOnClickListener
                val intent = Intent()
                intent.putExtra("url", inspirationDetailBean.andriodCaseUrl)
                intent.setClass(this, LandscapeWebActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
            // This may be made visible again further down when boardPhotos is not empty.
            UI_BoardPhotosLayout.visibility = View.GONE
        }

        //作者头像
        UI_AuthorAvatar.loadCircle(inspirationDetailBean.createdFaceImage)
        UI_AuthorAvatar.setOnClickListener {
            val intent = Intent()
            // The header avatar uses userId, while avatars in the grid use each photo's createdBy.
            intent.putExtra("userId", inspirationDetailBean.userId)
            intent.setClass(this, UserDetailsActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        //时间
        UI_CreatedDate.text = inspirationDetailBean.createdDate
        //性别
        UI_UserSex.setImageResource(if (inspirationDetailBean.sex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
        //年龄
        UI_UserAge.text = inspirationDetailBean.age.toString()
        //关注
       UI_isFollow.text = if (inspirationDetailBean.isFollow == 1) "已关注" else "+ 关注"
        // Repeats the text chosen above and also sets the matching background.
        if (inspirationDetailBean.isFollow == 1){
            UI_isFollow.text = "已关注"
            UI_isFollow.setBackgroundResource(R.drawable.shape_rect_yellowish_14)
        }else{
            UI_isFollow.text = "+ 关注"
            UI_isFollow.setBackgroundResource(R.drawable.rect_yellow_14)
        }
        UI_isFollow.setOnClickListener {
            // isFollow 0 means follow; any other value means unfollow. On success the flag is
            // flipped locally, so the next tap does the opposite without refetching the detail.
            if (inspirationDetailBean.isFollow == 0){
                showProgress()
                RetrofitManager.getInstance()
                    .apiService()
                    .addUserFollowing(inspirationDetailBean.userId.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>(){
                        override fun onSuccess(model: ResponseBody) {
                            inspirationDetailBean.isFollow = 1
                            UI_isFollow.text = "已关注"
                            UI_isFollow.setBackgroundResource(R.drawable.shape_rect_yellowish_14)
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
            }else{
                showProgress()
                RetrofitManager.getInstance()
                    .apiService()
                    .cancelUserFollowing(inspirationDetailBean.userId.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>(){
                        override fun onSuccess(model: ResponseBody) {
                            inspirationDetailBean.isFollow = 0
                            UI_isFollow.text = "+ 关注"
                            UI_isFollow.setBackgroundResource(R.drawable.rect_yellow_14)
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
            }
        }
        //作者
       UI_AuthorName.text = inspirationDetailBean.createdName
        //内容
       UI_AuthorDesc.text = inspirationDetailBean.description
        // The label follows the same photo3DUrl test as the button's click handler, so the text
        // and the action stay in step.
        UI_AboutProductBtn.text = if (StringUtils.isTrimEmpty(inspirationDetailBean.photo3DUrl)) "商品" else "添加到心愿单"
        //灵感所属板
        if (inspirationDetailBean.boardPhotos != null){
            // A null or empty boardPhotos list hides the board section.
            if (inspirationDetailBean.boardPhotos.size > 0) {
                boardPhotosList.clear()
                boardPhotosList.addAll(inspirationDetailBean.boardPhotos)
                UI_BoardPhotosLayout.visibility = View.VISIBLE
                UI_BoardAvatar.loadCircle(inspirationDetailBean.lastFaceImage)
                UI_BoardName.text = inspirationDetailBean.lastNickName

                // Loads at most 8 photos into the children of UI_constraint by index, each child
                // being expected to be an ImageView.
                boardPhotosList.take(8).forEachIndexed { index, boardPhotosBean ->
                    val view = UI_constraint.getChildAt(index) as ImageView
                    view.load(boardPhotosBean.photoLocalUrl)
                }
                //更多
                UI_BoardAll.setOnClickListener {
                    val intent = Intent()
                    intent.setClass(this, InspirationCollectActivity::class.java)
                    intent.putExtra("photoId", photoId)
                    ActivityUtils.startActivity(intent)
                }
                //点击跳转
                UI_BoardCardView.setOnClickListener {
                    val intent = Intent()
                    intent.putExtra("id", inspirationDetailBean.lastBoardId)
                    intent.setClass(this, BoardPreviewActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
            } else {
                UI_BoardPhotosLayout.visibility = View.GONE
            }
        }else{
            UI_BoardPhotosLayout.visibility = View.GONE
        }

        //与该灵感相关的商品
        if (inspirationDetailBean.products != null){
            // The products button is shown only when there is at least one product; null or empty
            // hides it.
            if (inspirationDetailBean.products.size > 0) {
                UI_AboutProductBtn.visibility = View.VISIBLE
            } else {
                UI_AboutProductBtn.visibility = View.GONE
            }
        }else{
            UI_AboutProductBtn.visibility = View.GONE
        }

        //评论、收藏、分享数

        UI_InspirationCommentCount.text = inspirationDetailBean.commentCount.toString()
        // These counts come from the detail response and are refreshed only on the next load.
        UI_InspirationBoardCount.text = inspirationDetailBean.savedCount.toString()
        UI_InspirationShareCount.text = inspirationDetailBean.sharedCount.toString()
    }

    /**
     * Requests one page of recommendations for photoId with the same 3D flag used elsewhere. It
     * needs inspirationDetailBean to be set, so it runs only after a detail load or from the
     * adapter's load-more callback.
     */
    private fun loadMorePhoto(){
        RetrofitManager.getInstance()
            .apiService()
            .getRecommendPhotosByPhotoId(this.photoId, if (StringUtils.isTrimEmpty(inspirationDetailBean.photo3DUrl)) 1 else 0, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<com.pelbenor.imapic.bean.InspirationPhotoBean2>(){
                override fun onSuccess(model: com.pelbenor.imapic.bean.InspirationPhotoBean2) {
                    if (model.isSuccess){
                        // page advances only on success, so a failed page is retried with the same
                        // number.
                        page++
                        photoList.addAll(model.result)
                        inspirationPhotoAdapter.notifyDataSetChanged()
                        // A page with fewer than 20 items is treated as the last one: 20 items
                        // allows further loading, 12 ends it.
                        if (model.result.size < 20) inspirationPhotoAdapter.loadMoreEnd() else inspirationPhotoAdapter.loadMoreComplete()
                    }else{
                        // Marks the load as failed so the adapter can offer a retry, then shows
                        // the server message or a generic network-error toast.
                        inspirationPhotoAdapter.loadMoreFail()
                        ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                    }
                }

                // No progress indicator is shown for paging, so there is nothing to hide here.
                override fun onCompleted() {

                }
            })
    }


    /**
     * Shared by the dialog callback and the product drawer to open a product's details by its id.
     */
    private fun skipProductDetails(productId: Int){
        val intent = Intent()
        intent.setClass(this, ProductDetailsActivity::class.java)
        intent.putExtra("productId", productId)
        ActivityUtils.startActivity(intent)
    }
}
