/*
 * Runs the inspiration screen: a horizontal row of tags above a two-column staggered grid of
 * photos, plus shortcut buttons for cart, categories, QR scanning, search and search-by-image. The
 * grid is filled in one of three modes that share tagDataList, photoList, tagId, tags and
 * pageIndex: the recommended feed when no tag is chosen, a single tag picked in the row, or a
 * multi-tag set that arrives as an InspirationTagsEvent over RxBus. Every request is subscribed on
 * the io scheduler and observed on the main thread, where the lists are mutated in place and the
 * adapters notified. onActivityCreated must build the views and adapters before loading and event
 * registration start.
 */
package com.pelbenor.imapic.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.adapter.InspirationTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.bean.InspirationPhotoBean
import com.pelbenor.imapic.bean.InspirationPhotoBean2
import com.pelbenor.imapic.bean.TagBean
import com.pelbenor.imapic.config.InspirationTagsEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.inspiration.InspirationByImageActivity
import com.pelbenor.imapic.ui.inspiration.InspirationTagScreenActivity
import com.pelbenor.imapic.ui.store.ProductClassifyActivity
import com.pelbenor.imapic.ui.store.QRCodeActivity
import com.pelbenor.imapic.ui.store.SearchEditProductActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_a.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class InspirationFragment : BaseFragment() {

    /**
     * The UI_ views used throughout resolve through the synthetic import of fragment_a, so they
     * exist only after this inflation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_a, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView goes first because the network and RxBus callbacks write into
        // inspirationTagAdapter and inspirationPhotoAdapter, which are lateinit and assigned only
        // there.
        initView()

        initData()

        initEvent()
    }

    /**
     * Reading either adapter before initView has run throws UninitializedPropertyAccessException.
     */
    lateinit var inspirationTagAdapter: InspirationTagAdapter
    lateinit var inspirationPhotoAdapter: InspirationPhotoAdapter

    /**
     * Backs the tag row; replaced by initData's tag list and again by the first page of a tag
     * query when that response carries abortTags.
     */
    var  tagDataList= ArrayList<InspirationDetailBean.ResultBean.AbortTagsBean>()
    /**
     * Backs the photo grid; refreshes clear it, load-more appends to it, and getAboutByPhotoId
     * inserts into its middle.
     */
    var  photoList= ArrayList<InspirationDetailBean.ResultBean.BoardPhotosBean>()
    /**
     * -1 means no single tag is selected; it is also compared with a tapped tag's id so a second
     * tap on the same tag deselects it.
     */
    var  tagId=-1
    /**
     * Shared by all modes but counted differently: the recommended and multi-tag paths keep the
     * page last requested, while the single-tag path keeps the next page to request (after its
     * first load it is 2).
     */
    var pageIndex=1

    //此页面的多标签筛选
    var tags= ArrayList<Int>()

    private fun initView() {
        inspirationTagAdapter=InspirationTagAdapter(activity!!,tagDataList).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {

                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    // Tapping the selected tag returns to the recommended feed; tapping any other
                    // tag switches to that tag from page 1.
                    if (tagId==tagDataList[position].id){
                        // tags is emptied in both branches because load-more checks tags.size
                        // before tagId, so a leftover multi-tag set would override the single-tag
                        // choice.
                        tags.clear()
                        tagId=-1
                        inspirationTagAdapter.selectId=-1
                        refreshPhotoData()
                    }else{
                        tags.clear()
                        tagId=tagDataList[position].id
                        inspirationTagAdapter.selectId= tagDataList[position].id
                        refreshPhotoDataByTag(false)
                    }
                    inspirationTagAdapter.notifyDataSetChanged()
                }
            })
        }
        with(UI_TagRecyclerView){
            layoutManager= LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
            adapter =inspirationTagAdapter

            // Spacing for the tag row, converted by dp2px before being handed to
            // CommonItemDecoration.
            val top = dp2px(5, requireActivity())
            val bottom = dp2px(10, requireActivity())
            val left = dp2px(8, requireActivity())
            val right = dp2px(10, requireActivity())
            val divider = dp2px(8, requireActivity())

            addItemDecoration(CommonItemDecoration(top,0,bottom,left,right,divider))
        }
        inspirationPhotoAdapter =InspirationPhotoAdapter(activity!!,photoList,true,false).apply {
            // The empty layout is attached to the grid's parent, so it shows there while photoList
            // holds no items.
            setEmptyView(R.layout.empty_layout,UI_PhotoRecyclerView.parent as ViewGroup)
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                        // Picks the paging path for the current mode: a non-empty tags wins, then
                        // tagId -1 means the recommended feed, otherwise the single tag continues.
                        if (tags.size>0){
                            refreshPhotoDataByTags(true)
                        }else{
                            if (tagId==-1){
                                loadMorePhoto()
                            }else{
                                refreshPhotoDataByTag(true)
                            }
                        }
                }
            },UI_PhotoRecyclerView)

            setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                    when (view.id) {
                        R.id.UI_UserFace ->{
                            //用户中心
                            if (!checkLogin()){
                                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                                return
                            }else {
                                val intent= Intent()
                                // The profile is keyed by the photo's createdBy, passed as the
                                // "userId" extra.
                                intent.putExtra("userId",photoList[position].createdBy)
                                intent.setClass(requireContext(), UserDetailsActivity::class.java)
                                ActivityUtils.startActivity(intent)
                            }

                        }
                        R.id.UI_getAbout ->{
                            // Fetches photos related to the tapped one and inserts them directly
                            // after it in the grid.
                            getAboutByPhotoId(photoList[position].id,position)
                        }
                    }
                }
            })

            setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    if (!checkLogin()){
                        ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                        return
                    }else {
                        val intent= Intent()
                        intent.putExtra("photoId",photoList[position].id)
                        intent.setClass(requireContext(), InspirationActivity::class.java)
                        ActivityUtils.startActivity(intent)
                    }
                }
            })
            openLoadAnimation(1)
        }
        with(UI_PhotoRecyclerView){
            // Two vertical columns whose items keep their own heights.
            layoutManager= StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = inspirationPhotoAdapter
        }

        //购物车
        UI_ShoppingCart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!checkLogin()){
                    ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                }else{
                    ActivityUtils.startActivity(ShoppingCartActivity::class.java)
                }
            }
        })

        //商品分类
        UI_ProductClassify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent= Intent()
                intent.setClass(requireContext(),ProductClassifyActivity::class.java)
                intent.putExtra("AR",false)
                ActivityUtils.startActivity(intent)
            }
        })

        //扫码
        UI_scanCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Runs skipQRCodeActivity only after the CAMERA permission is granted.
                this@InspirationFragment.skipQRCodeActivityWithPermissionCheck()
            }
        })

        //编辑搜索框
        UI_SearchBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityUtils.startActivity(SearchEditProductActivity::class.java)
            }
        })

        //以图搜图
        UI_SearchImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!checkLogin()){
                    ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                }else{
                    // Runs skipInspirationByImageActivity only after both storage permissions are
                    // granted, and only for a logged-in user.
                    this@InspirationFragment.skipInspirationByImageActivityWithPermissionCheck()
                }


            }
        })

        //标签筛选
        UI_TagScreening.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent= Intent()
                intent.setClass(requireActivity(), InspirationTagScreenActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        })



    }




    /**
     * Reached only through skipInspirationByImageActivityWithPermissionCheck, never called
     * directly here.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun skipInspirationByImageActivity(){
        ActivityUtils.startActivity(requireActivity(),InspirationByImageActivity::class.java)
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun skipQRCodeActivity(){
        ActivityUtils.startActivity(QRCodeActivity::class.java)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher, which calls the pending @NeedsPermission
        // method when the grant succeeded.
        onRequestPermissionsResult(requestCode,grantResults)
    }

    /**
     * Starts the recommended feed and, in parallel, the tag list for the row; the two responses
     * may arrive in either order.
     */
    private fun initData() {
        //获取最新的图片
        refreshPhotoData()

        //获取标签
        RetrofitManager.getInstance().apiService().getwishlist()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (object : HttpObserver<TagBean>() {
                override fun onCompleted() {

                }

                override fun onSuccess(model: TagBean) {
                    if (model.success){
                        tagDataList.clear()
                        tagDataList.addAll(model.result)
                        inspirationTagAdapter.notifyDataSetChanged()
                    }else{
                        // A blank or whitespace-only msg falls back to a fixed network-error text;
                        // the same rule is used by every failure toast here.
                        ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                    }
                }
            })

    }






    /**
     * Reloads the recommended feed from page 1, replacing the grid contents.
     */
    private fun refreshPhotoData() {
        (activity as BaseActivity).showProgress()
        // Page 1 is passed literally; pageIndex is reset only once a response arrives.
        RetrofitManager.getInstance().apiService().getRecommendPhotos(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (object : HttpObserver<InspirationPhotoBean>() {
                // A safe cast because the fragment may be detached by the time the response comes
                // back, leaving activity null.
                override fun onCompleted() {
                    (activity as? BaseActivity)?.hideProgress()
                }

                override fun onSuccess(model: InspirationPhotoBean) {
                    // Reset before the success check, so a failed refresh also leaves pageIndex at
                    // 1.
                    pageIndex=1
                    if (model.success){
                        photoList.clear()
                        photoList.addAll(model.result.imageList)
                        inspirationPhotoAdapter.notifyDataSetChanged()
                        // An empty first page marks the list as finished so the footer stops
                        // requesting more.
                        if (model.result.imageList.size==0){
                            inspirationPhotoAdapter.loadMoreEnd()
                        }else {
                            inspirationPhotoAdapter.loadMoreComplete()
                            inspirationPhotoAdapter.setEnableLoadMore(true)
                        }

                    }else{
                        // Load-more stays enabled after a failed refresh, so scrolling to the end
                        // retries through loadMorePhoto.
                        inspirationPhotoAdapter.setEnableLoadMore(true)
                        ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                    }
                }
            })

    }

    /**
     * Pre-increments before the call: after a refresh pageIndex is 1, so this requests page 2 and
     * leaves pageIndex at 2.
     */
    private fun loadMorePhoto() {
        RetrofitManager.getInstance().apiService().getRecommendPhotos(++pageIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                override fun onCompleted() {

                }

                override fun onSuccess(model: InspirationPhotoBean) {
                    if (model.success){
                        // Appends, so earlier pages and any related photos inserted by
                        // getAboutByPhotoId stay in place.
                        photoList.addAll(model.result.imageList)
                        inspirationPhotoAdapter.notifyDataSetChanged()
                        if (model.result.imageList.size==0){
                            inspirationPhotoAdapter.loadMoreEnd()
                        }else {
                            inspirationPhotoAdapter.loadMoreComplete()
                        }

                    }else{
                        // pageIndex steps back when a page fails, so a retry asks for the same page,
                        // and the footer switches to its retry state.
                        pageIndex--
                        inspirationPhotoAdapter.loadMoreFail()
                        ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())

                    }
                }

            })
    }


    /**
     * Loads photos for the single tagId; isMore false restarts at page 1 and replaces the grid,
     * true appends the next page.
     */
    private fun refreshPhotoDataByTag(isMore:Boolean) {
        (activity as BaseActivity).showProgress()
        if (!isMore){
            pageIndex=1
        }
        // Post-increment: the current page is requested, and pageIndex then points at the next one.
        RetrofitManager.getInstance().apiService().queryPhotosByConditionV2(
            tagId,pageIndex++)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                override fun onCompleted() {
                    (activity as? BaseActivity)?.hideProgress()
                }

                override fun onSuccess(model: InspirationPhotoBean) {
                    if (model.success){
                        // A successful response with no result leaves the list and the load-more
                        // footer as they were.
                        if (model.result!=null){
                            if (!isMore){
                                photoList.clear()
                                // Only a first page can replace the tag row, and only when it
                                // returns at least one tag, so an empty abortTags keeps the
                                // current row.
                                if(model.result.abortTags!=null&&model.result.abortTags.size>0){
                                    tagDataList.clear()
                                    tagDataList.addAll(model.result.abortTags)
                                    inspirationTagAdapter.notifyDataSetChanged()
                                }
                            }
                            photoList.addAll(model.result.photos)
                            inspirationPhotoAdapter.notifyDataSetChanged()
                            // An empty page ends paging; a non-empty extra page closes the current
                            // load; a non-empty first page re-enables load-more.
                            if (model.result.photos.size==0){
                                inspirationPhotoAdapter.loadMoreEnd()
                            }else if (isMore){
                                inspirationPhotoAdapter.loadMoreComplete()
                            }else{
                                inspirationPhotoAdapter.setEnableLoadMore(true)
                            }

                        }

                    }else{
                        // Only a failed extra page rolls back; a failed first page keeps the old
                        // photos and leaves pageIndex at 2.
                        if (isMore){
                            pageIndex--
                            inspirationPhotoAdapter.loadMoreFail()
                        }
                        ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                    }
                }
            })
    }

    //多标签筛选
    @SuppressLint("CheckResult")
    private fun refreshPhotoDataByTags(isMore:Boolean) {
        (activity as BaseActivity).showProgress()
        // Pre-increments here, unlike refreshPhotoDataByTag, so pageIndex holds the page being
        // sent: 1 on a fresh load, 2 on the first load-more.
        if (isMore){
            pageIndex++
        }else{
            pageIndex=1
        }

        // The selected tag ids, in the order the event delivered them.
        var jsonArray=JSONArray()
        for (i in tags){
            jsonArray.put(i)
        }


        // For tags [3, 7] on a fresh load the body holds pageindex 1, tagId -1, TagIds [3,7],
        // pagesize 20 and typeid 1; tagId carries the same -1 the fragment uses for no single tag.
        val jsonBean=JSONObject()
        jsonBean.put("pageindex",pageIndex)
        jsonBean.put("tagId",-1)
        jsonBean.put("TagIds",jsonArray)
        jsonBean.put("pagesize",20)
        jsonBean.put("typeid",1)



        // The JSON travels as a raw UTF-8 request body rather than as query parameters.
        RetrofitManager.getInstance().apiService().queryPhotosByConditionByTags(
            json = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),jsonBean.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                override fun onCompleted() {
                    (activity as? BaseActivity)?.hideProgress()

                }

                override fun onSuccess(model: InspirationPhotoBean) {
                    if (model.success){
                        if (model.result!=null){
                            // Same page handling as refreshPhotoDataByTag: a first page clears the
                            // grid and may replace the tag row.
                            if (!isMore){
                                photoList.clear()
                                if(model.result.abortTags!=null&&model.result.abortTags.size>0){
                                    tagDataList.clear()
                                    tagDataList.addAll(model.result.abortTags)
                                    inspirationTagAdapter.notifyDataSetChanged()
                                }
                            }
                            photoList.addAll(model.result.photos)
                            inspirationPhotoAdapter.notifyDataSetChanged()
                            if (model.result.photos.size==0){
                                inspirationPhotoAdapter.loadMoreEnd()
                            }else if (isMore){
                                inspirationPhotoAdapter.loadMoreComplete()
                            }else{
                                inspirationPhotoAdapter.setEnableLoadMore(true)
                            }

                        }

                    }else{
                        // A failed extra page steps pageIndex back so the footer's retry sends the
                        // same page again.
                        if (isMore){
                            pageIndex--
                            inspirationPhotoAdapter.loadMoreFail()
                        }
                        ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                    }
                }
            })
    }
    /**
     * position is the tapped item's index in photoList and is used both to read its page counter
     * and as the insertion point.
     */
    private fun getAboutByPhotoId(photoId: Int, position: Int) {
        (activity as BaseActivity).showProgress()
        // Each photo keeps its own pageIndex, post-incremented as the call is built, so repeated
        // taps on one photo request successive pages of its related photos whatever the earlier
        // responses were.
        RetrofitManager.getInstance().apiService().getRecommendPhotosByPhotoId(
            photoId, 1, photoList[position].pageIndex++, 5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationPhotoBean2>() {
                override fun onCompleted() {
                    (activity as? BaseActivity)?.hideProgress()
                }

                override fun onSuccess(model: InspirationPhotoBean2) {
                    if (model.isSuccess){
                        // Inserting at position+1 pushes the following photos down; for position 4
                        // and three results, the new items take indexes 5 to 7.
                        photoList.addAll(position+1,model.result)
                        // A range insert rather than a full refresh, so only the new items are
                        // laid out and animated.
                        inspirationPhotoAdapter.notifyItemRangeInserted(position+1,model.result.size)
                        LogUtils.d("添加position:$position   个数:${model.result.size}")
                    }
                }
            })
    }



    @SuppressLint("CheckResult")
    private fun initEvent() {
        // The subscription goes into compositeDisposable from BaseFragment, so it is released
        // along with that container.
        compositeDisposable.add(RxBus.get().register(
            InspirationTagsEvent::class.java,object : Consumer<InspirationTagsEvent>{
                override fun accept(t: InspirationTagsEvent?) {

                    // Each event replaces the whole multi-tag set rather than adding to it.
                    tags.clear()

                    tags.addAll(t!!.tags)
                    // An empty set only clears tags without reloading, so the grid keeps its
                    // current photos and load-more falls back to the tagId path.
                    if (tags.size>0){
                        refreshPhotoDataByTags(false)
                    }
                }
            }
        ))
    }

}
