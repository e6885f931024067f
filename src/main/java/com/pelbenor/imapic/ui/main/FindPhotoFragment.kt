/*
 * Shows a horizontal strip of tags above a two-column staggered photo grid, and puts photo details
 * and image search behind a login check. After the activity is created, initView wires both
 * adapters to the shared tagDataList and photoList, then initData fetches the tags. The first tag
 * of a successful reply becomes the selected tagId and typeId and triggers refreshPhotoDataByTag.
 * Tapping a tag centres it and refreshes from page one, while load-more refreshes without
 * resetting the page. The search button goes through the permission dispatcher, whose result comes
 * back through onRequestPermissionsResult.
 */
package com.pelbenor.imapic.ui.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.FindPhotoAdapter
import com.pelbenor.imapic.adapter.FindPhotoTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.FindPhotoBean
import com.pelbenor.imapic.bean.TagBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.inspiration.InspirationByImageActivity
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_find_photo.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * Pairs the class with the check and result extension functions in
 * FindPhotoFragmentPermissionsDispatcher.
 */
@RuntimePermissions
class FindPhotoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_photo, container, false)
    }

    /**
     * initView reads the synthetic view properties, so it must run after onCreateView has inflated
     * the layout; initData runs second so the tag reply finds findPhotoTagAdapter already set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    lateinit var findPhotoTagAdapter: FindPhotoTagAdapter
    /**
     * The tag adapter holds this same list, so getTagRequest refills it in place rather than
     * replacing it.
     */
    var tagDataList: ArrayList<FindPhotoBean.TagsBean> = ArrayList()   //标签

    lateinit var findPhotoAdapter: FindPhotoAdapter
    /**
     * The photo adapter renders this same list, so click positions index it directly.
     */
    var photoList: ArrayList<FindPhotoBean.ResultBean> = ArrayList()

    /**
     * tagId and typeId stay -1 until a tag is picked, either by a tap or by the first tag of the
     * tag reply.
     */
    var tagId: Int = -1
    /**
     * Set back to 1 by refreshPhotoDataByTag(false); load-more calls leave it unchanged.
     */
    var pageSize: Int = 1
    var typeId: Int = -1


    private fun initView() {

        findPhotoTagAdapter = FindPhotoTagAdapter(activity!!, tagDataList)
        findPhotoTagAdapter.setOnItemClickListener { _, view, position ->
            tagId = tagDataList[position].id
            typeId = tagDataList[position].type


            //滚动到中间
            val itemWidder = view.width
            val screenWidder = ScreenUtils.getScreenWidth()
            // Distance that puts the tapped item's centre at the screen centre, e.g. screen 1080,
            // item 200 wide at left 700: 700 - (540 - 100) = 260, so the list scrolls 260 px and
            // the item's left lands at 440.
            val scrollBy = view.left - (screenWidder / 2 - itemWidder / 2)
            UI_TagRecyclerView.scrollBy(scrollBy, 0)

            // A tap is a fresh query, so the page is reset; the call casts activity to
            // BaseActivity, so the host must be one or the cast throws.
            refreshPhotoDataByTag(false)
        }
        UI_TagRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        UI_TagRecyclerView.adapter = findPhotoTagAdapter
        UI_TagRecyclerView.addItemDecoration(CommonItemDecoration(dp2px(5, requireActivity()), 0, dp2px(10, requireActivity()), dp2px(8, requireActivity()), dp2px(10, requireActivity()), dp2px(8, requireActivity())))


        //图片列表
        findPhotoAdapter = FindPhotoAdapter(activity!!, photoList, true, false).apply {
            // The empty layout is attached to the grid's parent so it can show in place of the
            // empty list.
            setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerView.parent as ViewGroup)  //为空时暂无数据
            // Passing true keeps the current page number for the next load.
            setOnLoadMoreListener({ refreshPhotoDataByTag(true) }, UI_PhotoRecyclerView)   //加载更多
            setOnItemClickListener { _, _, position ->  //跳转灵感详情页
                if (!checkLogin()) {
                    ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                    return@setOnItemClickListener
                }

                ActivityUtils.startActivity(Intent().apply {
                    putExtra("photoId", photoList[position].id)
                    setClass(requireContext(), InspirationActivity::class.java)
                })
            }
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        }
        UI_PhotoRecyclerView.apply {
            // Two vertical columns whose items can differ in height.
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            adapter = findPhotoAdapter
        }



        //搜索
        UI_SearchImage.setOnClickListener {
            if (!checkLogin()) {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                return@setOnClickListener
            }

            // The dispatcher extension opens the search screen at once if both storage permissions
            // are held, otherwise it asks for them first.
            skipInspirationByImageActivityWithPermissionCheck()
        }
    }

    /**
     * Called only by the dispatcher, once both storage permissions are held.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun skipInspirationByImageActivity() {
        ActivityUtils.startActivity(requireActivity(), InspirationByImageActivity::class.java)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }


    private fun initData() {
        getTagRequest()
    }


    //显示加载进度，非加载更多时重置页码
    private fun refreshPhotoDataByTag(isMore: Boolean) {
        (activity as BaseActivity).showProgress()


        // Only a fresh query restarts at page 1.
        if (!isMore) {
            pageSize = 1
        }
    }

    private fun getTagRequest() {
        RetrofitManager.getInstance().apiService()
                .getwishlist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<TagBean>() {
                    override fun onCompleted() {
                    }

                    override fun onSuccess(model: TagBean) {
                        // A reply with success false shows a toast and leaves the current tags
                        // untouched.
                        if (model.success) {
                            // Clearing first stops a repeated request from duplicating tags.
                            tagDataList.clear()
                            model.result.forEachIndexed { index, abortTagsBean ->
                                val bean = FindPhotoBean.TagsBean().apply {
                                    id = abortTagsBean.id
                                    tagType = abortTagsBean.tagType
                                    tagName = abortTagsBean.tagName
                                    type = abortTagsBean.type
                                }
                                tagDataList.add(bean)


                                // Only the first tag selects and loads; an empty result leaves
                                // tagId, typeId and the photos as they were.
                                if (index == 0) {
                                    tagId = bean.id
                                    typeId = bean.type
                                    refreshPhotoDataByTag(false)
                                }
                            }
                            // One refresh after all tags are copied field by field into the
                            // fragment's own bean type.
                            findPhotoTagAdapter.notifyDataSetChanged()
                        } else {
                            // A blank or whitespace-only message falls back to a fixed
                            // network-error text.
                            ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                        }
                    }
                })
    }
}
