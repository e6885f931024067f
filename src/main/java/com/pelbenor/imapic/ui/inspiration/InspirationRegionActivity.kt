/*
 * Shows one photo with tappable markers for its detected objects and areas, a horizontal strip of
 * tags and a paged two-column grid of recommended photos found by those tags. onCreate runs
 * initView, which reads the photo detail from the intent and wires views, adapters and the "more"
 * popup, then initData, which fetches the region data for photoId; on success setUI sizes the
 * image, places the markers, seeds the tags and calls refreshProduct. Marker taps, the drag box,
 * tag taps and load-more all go through refreshProduct, which posts selectDataTagList with the
 * current pageindex and fills dataInspirationList. dataTagList backs the tag strip, while
 * selectDataTagList is what the search sends. The like button toggles through addPhotoLikeRequest
 * and deletePhotoLikeRequest, which update isLike only after the server reports success.
 */
package com.pelbenor.imapic.ui.inspiration

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.adapter.RegionTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CaseIDBean
import com.pelbenor.imapic.bean.InspirationAboutBean
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.bean.InspirationRegionBean
import com.pelbenor.imapic.bean.InspirationRegionHttpBean
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.config.SHARE_PHOTO_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.board.BoardsChoiceActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.view.ChoiceMatrixView
import com.pelbenor.imapic.view.CommonItemDecoration
import com.google.gson.Gson
import com.zyyoona7.popup.EasyPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_inspiration_region.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

class InspirationRegionActivity : BaseActivity() {

    //图片详情信息
    var inspirationRegionBean: InspirationRegionBean.ResultBean? = null

    //更多
    lateinit var popupMore: EasyPopup

    //产品详情数据
    private lateinit var inspirationDetailBean: InspirationDetailBean.ResultBean

    //更多适配器
    lateinit var inspirationAboutAdapter: InspirationPhotoAdapter

    //标签适配器
    lateinit var regionTagAdapter: RegionTagAdapter

    //图片ID
    var photoId = 0

    //图片缩放比
    var scaling = 0f

    //图片高度
    var imageHeight = 0f

    //数据源
    var dataTagList = arrayListOf<InspirationRegionBean.ResultBean.TagsBean>()

    //已选数据源
    var selectDataTagList = arrayListOf<InspirationRegionBean.ResultBean.TagsBean>()

    //图片推荐
    var dataInspirationList = arrayListOf<InspirationDetailBean.ResultBean.BoardPhotosBean>()

    /**
     * Object marker views, in the same order as inspirationRegionBean.objects, so
     * selectObjectIndex is an index into this list.
     */
    var objectsList = arrayListOf<View>()

    /**
     * Area marker views, in the same order as inspirationRegionBean.areas, indexed by
     * areasObjectIndex.
     */
    var areasList = arrayListOf<View>()

    /**
     * True while the object markers are visible; flipped by each tap on UI_ObjectsSelectAll.
     */
    var isShowAllObject = true

    /**
     * Index of the highlighted object marker, or -1 when none; used to reset the previous marker's
     * dot before a new one is highlighted.
     */
    var selectObjectIndex = -1

    /**
     * Index of the highlighted area marker, or -1 when none; plays the same role as
     * selectObjectIndex for areasList.
     */
    var areasObjectIndex = -1

    /**
     * Id of the tag the user picked, or -1 when none; a tap on the tag that already has this id is
     * ignored.
     */
    var tagId = -1

    /**
     * Page that the next recommendation request will send; set back to 1 on a refresh and advanced
     * by one each time refreshProduct builds a request.
     */
    var pageindex = 1

    /**
     * setContentView must come first so the synthetic view references resolve. initView must run
     * before initData because the network callback in initData reaches setUI, which uses the
     * lateinit adapters created in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspiration_region)
        initView()
        initData()
    }

    /**
     * The "inspirationDetailBean" extra is required, because the cast to a non-null ResultBean
     * throws if the extra is missing or of another type. It supplies the counts and the share and
     * board data for the popup.
     */
    private fun initView() {
        inspirationDetailBean =
                intent.getParcelableExtra<Parcelable>("inspirationDetailBean") as InspirationDetailBean.ResultBean
        // Measures where UI_MoreTitle sits on screen. Once its top reaches the status bar height
        // plus 48dp, the recommendation grid takes over nested scrolling and the title bar is
        // hidden; above that point the outer scroll view scrolls and the title shows. For example,
        // with a 72px status bar on a 3x screen the threshold is 72 + 144 = 216px, so a title at
        // y=200 hides the bar.
        UI_RegionScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val locations = IntArray(2)

            UI_MoreTitle.getLocationOnScreen(locations)
            UI_InspirationRecyclerView.isNestedScrollingEnabled =
                    locations[1] <= (BarUtils.getStatusBarHeight() + 48.dp2px(this@InspirationRegionActivity))
            if (locations[1] <= (BarUtils.getStatusBarHeight() + 48.dp2px(this@InspirationRegionActivity))) {
                UI_TitleLayout.visibility = View.GONE
            } else {
                UI_TitleLayout.visibility = View.VISIBLE
            }
        })
        UI_BackBtn.setOnClickListener {
            finish()
        }
        // Called when the drag box on UI_AreaDraw changes. points[0] and points[3] serve as the
        // box's top-left and bottom-right corners; multiplying by scaling turns them into image
        // pixels. Every object whose point lies strictly inside the box adds all of its tags, with
        // no tagType filter. For example, with scaling 1.5 and corners (100,40) and (300,200), the
        // box covers (150,60) to (450,300), so an object at (400,250) is included.
        UI_AreaDraw.setonImageDetailsSizeChangged(object :
                ChoiceMatrixView.onImageDetailsSizeChangged {
            override fun onBorderSizeChangged(value1: Int, value2: Int, value3: Int, points: Array<FloatArray>) {
                if (selectObjectIndex != -1) {
                    objectsList[selectObjectIndex].findViewById<ImageView>(R.id.UI_DotImage).setImageResource(R.drawable.inspiration_image_dot_un)
                }

                var x1 = points[0][0] * scaling
                var y1 = points[0][1] * scaling

                var x2 = points[3][0] * scaling
                var y2 = points[3][1] * scaling

                dataTagList.clear()
                inspirationRegionBean?.objects?.mapIndexed { index, objectsBean ->
                    if (objectsBean.x > x1 && objectsBean.x < x2 && objectsBean.y > y1 && objectsBean.y < y2) {
                        dataTagList.addAll(objectsBean.tags)
                    }
                }
                // refreshProduct sends selectDataTagList, not dataTagList, so here only the tag
                // strip changes with the box while the search goes back to page 1 with the same
                // tags.
                regionTagAdapter.notifyDataSetChanged()
                refreshProduct(true)
            }
        });
        // When the markers are visible, one tap hides them all and clears the chosen tag.
        // selectDataTagList is emptied before refreshProduct, so refreshProduct refills it with
        // all of the photo's tags (tagType not filtered) and reloads page 1. A second tap only
        // shows the markers again and leaves the tags and results alone.
        UI_ObjectsSelectAll.setOnClickListener {
            if (isShowAllObject) {
                objectsList.forEach {
                    it.visibility = View.GONE
                }
                selectDataTagList.clear()
                refreshProduct(true)
                regionTagAdapter.selectId = -1
                tagId = -1
                regionTagAdapter.notifyDataSetChanged()
                UI_ObjectsSelectAll.setImageResource(R.drawable.region_all_un)
            } else {
                objectsList.forEach {
                    it.visibility = View.VISIBLE
                }
                UI_ObjectsSelectAll.setImageResource(R.drawable.region_all)
            }
            isShowAllObject = !isShowAllObject
        }

        // Horizontal tag strip; the decoration spaces the items by the given dp values, converted
        // to pixels for this context.
        UI_TagRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        UI_TagRecyclerView.addItemDecoration(
                CommonItemDecoration(
                        5.dp2px(this),
                        0,
                        10.dp2px(this),
                        8.dp2px(this),
                        10.dp2px(this),
                        8.dp2px(this)
                )
        )

        regionTagAdapter = RegionTagAdapter(this, dataTagList)
        UI_TagRecyclerView.adapter = regionTagAdapter

        //标签点击事件
        regionTagAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (tagId != dataTagList[position].id) {
                    tagId = dataTagList[position].id
                    regionTagAdapter.selectId = tagId
                    selectDataTagList.clear()
                    selectDataTagList.add(dataTagList[position])
                    refreshProduct(true)
                    regionTagAdapter.notifyDataSetChanged()
                }
            }
        })


        //商品推荐
        inspirationAboutAdapter = InspirationPhotoAdapter(this, dataInspirationList, false, false)
        // The empty layout is inflated into the grid's parent and shows while dataInspirationList
        // has no items.
        inspirationAboutAdapter.setEmptyView(
                R.layout.empty_layout,
                UI_InspirationRecyclerView.parent as ViewGroup
        )
        // Loading more passes false, so pageindex keeps the value refreshProduct left after the
        // previous request and the results are appended.
        inspirationAboutAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            refreshProduct(false)
        }, UI_InspirationRecyclerView)
        // A tap on the author's avatar in a grid item needs a login: without one it opens the
        // login screen and stops; otherwise it opens that author's profile using createdBy.
        inspirationAboutAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.UI_UserFace -> {
                        if (!checkLogin()) {
                            ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                            return
                        }
                        val intent = Intent()
                        intent.putExtra(
                                "userId",
                                dataInspirationList[position].createdBy
                        )
                        intent.setClass(
                                this@InspirationRegionActivity,
                                UserDetailsActivity::class.java
                        )
                        ActivityUtils.startActivity(intent)
                    }
                }
            }
        })
        // A tap on a grid item opens that photo's own detail screen by its id.
        inspirationAboutAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val intent = Intent()
                intent.putExtra("photoId", dataInspirationList[position].id)
                intent.setClass(this@InspirationRegionActivity, InspirationActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        })
        inspirationAboutAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        UI_InspirationRecyclerView.adapter = inspirationAboutAdapter
        // Two-column vertical staggered grid, so items of different heights pack into two columns.
        UI_InspirationRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // Content for the "more" popup, inflated without a parent. Each of its three rows closes
        // the popup before acting. A count is written only when it is non-zero; otherwise the text
        // from the layout stays.
        val constraintLayoutSort =
                layoutInflater.inflate(
                        R.layout.popup_more,
                        null
                ) as LinearLayout

        // The photoId read in the listeners is the value initData sets from the intent, because
        // clicks can only come after onCreate has finished.
        constraintLayoutSort.findViewById<LinearLayout>(R.id.UI_InspirationCommentLayout)
                .setOnClickListener {
                    popupMore.dismiss()
                    val intent = Intent()
                    intent.setClass(this, InspirationCommentActivity::class.java)
                    intent.putExtra("image", "")
                    intent.putExtra("photoId", photoId)
                    ActivityUtils.startActivity(intent)
                }
        val UI_InspirationComment = constraintLayoutSort.findViewById<TextView>(R.id.UI_InspirationComment)
        if (inspirationDetailBean.commentCount != 0) {
            UI_InspirationComment.text = inspirationDetailBean.commentCount.toString()
        }

        constraintLayoutSort.findViewById<LinearLayout>(R.id.UI_InspirationShareLayout).setOnClickListener {
            popupMore.dismiss()
            // Shares the page for this photo, built from SHARE_PHOTO_HTML with this photoId and
            // type=0, titled with the photo name and described by its description.
            ShareDiaLog.createBuilder(this)
                    .setPageType_2(1)
                    .setPageTypeID_2(inspirationDetailBean.id)
                    .setUrl("$SHARE_PHOTO_HTML?id=$photoId&type=0")
                    .setContext(inspirationDetailBean.description)
                    .setTitle(inspirationDetailBean.photoName)
                    .showAllowingStateLoss()
        }
        val UI_InspirationShare = constraintLayoutSort.findViewById<TextView>(R.id.UI_InspirationShare)
        if (inspirationDetailBean.sharedCount != 0) {
            UI_InspirationShare.text = inspirationDetailBean.sharedCount.toString()
        }
        // Opens the screen for saving this photo to a board, passing its URL, name and id.
        constraintLayoutSort.findViewById<LinearLayout>(R.id.UI_InspirationBoardLayout).setOnClickListener {
            popupMore.dismiss()
            val intent = Intent()
            intent.setClass(this, BoardsChoiceActivity::class.java)
            intent.putExtra("photoUrl", inspirationDetailBean.photoLocalUrl)
            intent.putExtra("Name", inspirationDetailBean.photoName)
            intent.putExtra("photoId", photoId)
            ActivityUtils.startActivity(intent)
        }
        val UI_InspirationBoardCount = constraintLayoutSort.findViewById<TextView>(R.id.UI_InspirationBoard)
        if (inspirationDetailBean.savedCount != 0) {
            UI_InspirationBoardCount.text = inspirationDetailBean.savedCount.toString()
        }

        // Popup of 98x162dp that wraps the inflated menu, with focus and outside touch enabled.
        popupMore = EasyPopup.create()
                .setContentView(constraintLayoutSort)
                .setWidth(98.dp2px(this))
                .setHeight(162.dp2px(this))
                .setFocusAndOutsideEnable(true)
                .apply()

        UI_Back.setOnClickListener {
            finish()
        }

        // Toggles the popup, opening it under UI_More and shifted 50dp to the left.
        UI_More.setOnClickListener {
            if (popupMore.isShowing) {
                popupMore.dismiss()
            } else {
                popupMore.showAsDropDown(UI_More, -50.dp2px(this), 0)
            }
        }
        // Looks up the design case behind this photo before any page opens; see
        // getCaseIdByPhotoIdRequest.
        UI_UserDesign.setOnClickListener {
            getCaseIdByPhotoIdRequest()
        }
        // Does nothing until the region data has loaded. isLike > 0 counts as liked, so a tap
        // removes the like, and otherwise adds one. isLike changes only in the success callbacks,
        // so a failed request leaves the state as it was.
        UI_InspirationBoard.setOnClickListener {
            if (inspirationRegionBean == null) return@setOnClickListener
            if (inspirationRegionBean!!.isLike > 0) {
                deletePhotoLikeRequest()
            } else {
                addPhotoLikeRequest()
            }
        }
    }

    /**
     * photoId defaults to 0 when the extra is absent. On success with the success flag set, the
     * result is stored before setUI runs, because setUI dereferences it with !!. A false flag only
     * writes a log line and builds no UI.
     */
    private fun initData() {
        photoId = intent.getIntExtra("photoId", 0)
        showProgress()
        RetrofitManager.getInstance()
                .apiService()
                .getPhotoSearch(photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<InspirationRegionBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationRegionBean) {
                        if (model.success) {
                            inspirationRegionBean = model.result
                            setUI()
                        } else {
                            LogUtils.i("网络异常")
                        }
                    }
                })

    }

    /**
     * Requires inspirationRegionBean to be loaded. scaling is image pixels per screen pixel across
     * the width, and imageHeight is the image height shown at full screen width. For example, a
     * 1080x1440 image on a 720px-wide screen gives scaling 1.5 and imageHeight 960. The background
     * layout, the image and the draw overlay all get that height, so markers and the box line up
     * with the picture.
     */
    fun setUI() {
        objectsList.clear()
        areasList.clear()
        scaling = inspirationRegionBean!!.width.toFloat() / ScreenUtils.getScreenWidth()
        imageHeight = inspirationRegionBean!!.height / scaling
        val ldp = UI_AreaBGLayout.layoutParams as LinearLayout.LayoutParams
        val mdp = UI_AreaImage.layoutParams as RelativeLayout.LayoutParams
        val rdp = UI_AreaDraw.layoutParams as RelativeLayout.LayoutParams
        ldp.height = imageHeight.toInt()
        mdp.height = imageHeight.toInt()
        rdp.height = imageHeight.toInt()
        UI_AreaBGLayout.layoutParams = ldp
        UI_AreaImage.layoutParams = mdp
        UI_AreaDraw.layoutParams = rdp

        UI_AreaImage.load(inspirationRegionBean?.photoLocalUrl)
        // The grid is made exactly one screen tall minus 48dp, 35dp and the status bar, so it
        // fills the visible area once the outer view has scrolled up to it.
        val layoutParams = UI_InspirationRecyclerView.layoutParams as LinearLayout.LayoutParams
        layoutParams.height =
                ScreenUtils.getScreenHeight() - SizeUtils.dp2px(48f) - SizeUtils.dp2px(35f) - BarUtils.getStatusBarHeight()
        UI_InspirationRecyclerView.layoutParams =layoutParams
        // One dot marker per object. A tap moves the highlight to this dot, shows only this
        // object's tags with tagType 0, and reloads page 1. Its position maps the object's image
        // coordinates to screen pixels through the width ratio and the shown height, then shifts
        // it 18dp up and left.
        inspirationRegionBean!!.objects.mapIndexed { index, objectsBean ->
            val view = layoutInflater.inflate(R.layout.item_inspiration_image_dot, null)
            var image = view.findViewById<ImageView>(R.id.UI_DotImage)
            image.setImageResource(R.drawable.inspiration_image_dot_un)
            view.setOnClickListener {
                if (selectObjectIndex != -1) {
                    objectsList[selectObjectIndex].findViewById<ImageView>(R.id.UI_DotImage)
                            .setImageResource(R.drawable.inspiration_image_dot_un)
                }
                selectObjectIndex = index
                image.setImageResource(R.drawable.inspiration_image_dot)
                dataTagList.clear()
                dataTagList.addAll(objectsBean.tags.filter { it.tagType==0 })
                regionTagAdapter.notifyDataSetChanged()
                refreshProduct(true)
            }
            UI_AreaBGLayout.addView(view)
            val lp = view.layoutParams as RelativeLayout.LayoutParams
            val x = (objectsBean.x / inspirationRegionBean!!.width * ScreenUtils.getScreenWidth())
            val y = (objectsBean.y / inspirationRegionBean!!.height * imageHeight)
            lp.setMargins(x.toInt() - SizeUtils.dp2px(18f), y.toInt() - SizeUtils.dp2px(18f), 0, 0)
            view.layoutParams = lp
            objectsList.add(view)
        }



        // One marker per area, placed at the area's centre with the same 18dp shift. A tap moves
        // the highlight, shows the area's tagType 0 tags, reloads page 1 and asks UI_AreaDraw to
        // draw a box at the area's screen position. The box size is the area size divided by
        // scaling, so an area 300px wide with scaling 1.5 gets a 200px box.
        inspirationRegionBean!!.areas.mapIndexed() { index, areasBean ->
            val view = layoutInflater.inflate(R.layout.item_inspiration_image_add, null)
            var image = view.findViewById<ImageView>(R.id.UI_AddImage)
            view.setOnClickListener {
                if (areasObjectIndex != -1) {
                    areasList[areasObjectIndex].findViewById<ImageView>(R.id.UI_AddImage)
                            .setImageResource(R.drawable.inspiration_image_add_un)
                }
                areasObjectIndex = index
                image.setImageResource(R.drawable.inspiration_image_add)
                dataTagList.clear()
                dataTagList.addAll(areasBean.tags.filter { it.tagType==0 })
                regionTagAdapter.notifyDataSetChanged()
                refreshProduct(true)

                var X = (areasBean.x / inspirationRegionBean!!.width * ScreenUtils.getScreenWidth())
                var Y = (areasBean.y / inspirationRegionBean!!.height * imageHeight)
                var width = (areasBean.width / scaling)
                var height = (areasBean.height / scaling)
                UI_AreaDraw.setNewView(X, Y, width, height)
            }
            UI_AreaBGLayout.addView(view)
            val lp = view.layoutParams as RelativeLayout.LayoutParams
            val x = ((areasBean.x + (areasBean.width / 2)) / inspirationRegionBean!!.width * ScreenUtils.getScreenWidth())
            val y = ((areasBean.y + (areasBean.height / 2)) / inspirationRegionBean!!.height * imageHeight)
            lp.setMargins(x.toInt() - SizeUtils.dp2px(18f), y.toInt() - SizeUtils.dp2px(18f), 0, 0)
            view.layoutParams = lp
            areasList.add(view)
        }

        // The strip starts with the photo's own tagType 0 tags, and the same tags are added to
        // selectDataTagList, so the first request searches by all of them.
        dataTagList.clear()
        dataTagList.addAll(inspirationRegionBean!!.tags.filter { it.tagType==0 })
        selectDataTagList.addAll(dataTagList)
        regionTagAdapter.notifyDataSetChanged()
        refreshProduct(true)
        // Sets the heart icon to match isLike, with its bounds set to the drawable's minimum size
        // so setCompoundDrawables can draw it; the label is the same in both states.
        inspirationRegionBean?.apply {
            if (isLike > 0) {
                UI_InspirationBoard.apply {
                    val drawable = this@InspirationRegionActivity.resources.getDrawable(R.drawable.icon_inspiration_like)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawables(drawable, null, null, null)
                    text = "喜欢"
                }
            } else {
                UI_InspirationBoard.apply {
                    val drawable = this@InspirationRegionActivity.resources.getDrawable(R.drawable.icon_inspiration_unlike)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawables(drawable, null, null, null)
                    text = "喜欢"
                }
            }
        }

    }

    /**
     * isRefresh resets the page to 1. If no tag is selected, all of the photo's tags are used. If
     * the region data has not loaded, the elvis return leaves without a request, so no progress is
     * shown. pageindex is sent and then incremented, so a refresh sends 1 and leaves 2, and the
     * next load-more sends 2. The bean is posted as a JSON body, with pagesize 10 and typeid from
     * the intent defaulting to 1.
     */
    fun refreshProduct(isRefresh: Boolean) {
        if (isRefresh) {
            pageindex = 1
        }
        if (selectDataTagList.size==0) {
            selectDataTagList.addAll(inspirationRegionBean?.tags ?: return)
        }
        val itemSearchHttpBean = InspirationRegionHttpBean().apply {
            pageindex = this@InspirationRegionActivity.pageindex++
            pagesize = 10
            photoId = this@InspirationRegionActivity.photoId
            tags = selectDataTagList
            typeid = intent.getIntExtra("typeid", 1)
        }
        showProgress()
        RetrofitManager.getInstance().apiService().queryRecommendPhotosByTagIds(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(itemSearchHttpBean)
                )
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<InspirationAboutBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    // A refresh replaces the list, while load-more appends to it. A page with
                    // fewer than 10 photos ends paging; a full page re-enables load-more after a
                    // refresh or finishes the current load. For example, pages of 10 and then 4
                    // photos end paging after the second call.
                    override fun onSuccess(model: InspirationAboutBean) {
                        if (isRefresh) {
                            dataInspirationList.clear()
                        }
                        dataInspirationList.addAll(model.result.photos)
                        if (model.result.photos.size < 10) {
                            inspirationAboutAdapter.loadMoreEnd()
                        } else {
                            if (isRefresh) {
                                inspirationAboutAdapter.setEnableLoadMore(true)
                            } else {
                                inspirationAboutAdapter.loadMoreComplete()
                            }
                        }
                        inspirationAboutAdapter.notifyDataSetChanged()
                    }

                })
    }

    /**
     * On Code 200 with at least one entry, opens the guide web view with two URLs built from the
     * first entry's case_id and housetype_id, plus the photoId. An empty Data shows a toast; any
     * other code shows the server's Message.
     */
    private fun getCaseIdByPhotoIdRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService().getCaseIdByPhotoId(photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<CaseIDBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: CaseIDBean) {
                        if (model.Code == 200) {
                            if (model.Data.size > 0) {
                                val intent = Intent()
                                intent.putExtra("url", BASE_URL + "pana?caseId=" + model.Data.get(0)?.case_id)
                                intent.putExtra(
                                        "url3D",
                                        BASE_URL + "ios3/case/editor.html?houseTypeId=" + model.Data.get(0)?.housetype_id + "&caseId=" + model.Data.get(
                                                0
                                        )?.case_id
                                )
                                intent.putExtra("photoId", photoId)
                                intent.setClass(this@InspirationRegionActivity, PortraitGuideWebViewActivity::class.java)
                                ActivityUtils.startActivity(intent)
                            } else {
                                ToastUtils.showShort("获取CaseId为空")
                            }
                        } else {
                            ToastUtils.showShort(model.Message)
                        }
                    }
                })
    }

    /**
     * The body is read once as a string and parsed as JSON. Only success == 1 switches the icon to
     * liked and sets isLike to 1; otherwise the server's Message is shown as a toast.
     */
    private fun addPhotoLikeRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService().addPhotoLike(photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ResponseBody) {
                        val jsonObject = JSONObject(model.string())
                        if (jsonObject.optInt("success") == 1) {
                            UI_InspirationBoard.apply {
                                val drawable = this@InspirationRegionActivity.resources.getDrawable(R.drawable.icon_inspiration_like)
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                                setCompoundDrawables(drawable, null, null, null)
                                text = "喜欢"
                            }
                            inspirationRegionBean!!.isLike = 1

                        } else {
                            ToastUtils.showShort(jsonObject.optString("Message"))
                        }
                    }
                })
    }

    /**
     * Mirrors addPhotoLikeRequest: on success == 1 it shows the unliked icon and sets isLike to 0,
     * otherwise it shows the server's Message as a toast.
     */
    private fun deletePhotoLikeRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService().deletePhotoLike(photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ResponseBody) {
                        val jsonObject = JSONObject(model.string())
                        if (jsonObject.optInt("success") == 1) {
                            UI_InspirationBoard.apply {
                                val drawable = this@InspirationRegionActivity.resources.getDrawable(R.drawable.icon_inspiration_unlike)
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                                setCompoundDrawables(drawable, null, null, null)
                                text = "喜欢"
                            }
                            inspirationRegionBean!!.isLike = 0
                        } else {
                            ToastUtils.showShort(jsonObject.optString("Message"))
                        }
                    }
                })
    }
}
