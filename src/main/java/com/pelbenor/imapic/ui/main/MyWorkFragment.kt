/*
 * Shows the user's photos as a three-column grid grouped by day, with a header row before each
 * day. Photos are fetched with getPicListV2 on first start, on swipe-to-refresh and whenever a
 * RefreshPhotoEvent arrives on RxBus. Each successful response rebuilds dayList, which the adapter
 * displays directly, so a notifyDataSetChanged is enough to update the grid. Tapping a photo opens
 * PhotoViewActivity, the edit button opens DesignInvitedActivity, and the refresh spinner is
 * cleared when the request completes.
 */
package com.pelbenor.imapic.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxPhotoAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.BoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.config.RefreshPhotoEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.album.PhotoViewActivity
import com.pelbenor.imapic.ui.design.DesignInvitedActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_my_work.view.*

class MyWorkFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_work, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run before loadPhotoData, because onSuccess uses the lateinit
        // boxPhotoDayAdapter and would throw if it were not yet assigned.
        initView()
        initEvent()
        loadPhotoData()
    }

    private fun initView() {
        view!!.UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)
        view!!.UI_SwipeRefresh.setOnRefreshListener { loadPhotoData() }

        view!!.UI_PhotoRecyclerDayView.layoutManager = GridLayoutManager(requireActivity(), 3)
        // The adapter is given dayList itself, so the rebuilds in onSuccess show up once the
        // adapter is notified.
        boxPhotoDayAdapter = BoxPhotoAdapter(requireContext(), dayList, 3, 0)
        boxPhotoDayAdapter.setEmptyView(R.layout.empty_layout, view!!.UI_PhotoRecyclerDayView.parent as ViewGroup)
        // position indexes dayList, where header rows and photos are interleaved, so headers are
        // skipped rather than opened.
        boxPhotoDayAdapter.setOnItemClickListener { _, _, position ->
            val photo = dayList[position]
            if (!photo.isHeader) {
                val intent = Intent()
                intent.putExtra("boxPhoto", photo.t)
                intent.putExtra("type", 0)
                intent.setClass(requireContext(), PhotoViewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }
        view!!.UI_PhotoRecyclerDayView.adapter = boxPhotoDayAdapter

        view!!.UI_WorkEdit.setOnClickListener {
            val intent = Intent().apply {
                setClass(requireContext(), DesignInvitedActivity::class.java)
            }
            ActivityUtils.startActivity(intent)
        }
    }

    private fun initEvent() {
        // Every RefreshPhotoEvent reloads the whole list, and the subscription is kept in the
        // fragment's compositeDisposable.
        compositeDisposable.add(RxBus.get().register(RefreshPhotoEvent::class.java, Consumer { loadPhotoData() }))
    }

    private fun loadPhotoData() {
        // The request runs on the io scheduler and its callbacks run on the main thread, where the
        // adapter and views may be touched.
        RetrofitManager.getInstance().apiService()
                .getPicListV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : HttpObserver<BoxPhotoBean>() {
                    override fun onSuccess(model: BoxPhotoBean) {
                        // Any other success value leaves the current list and grid unchanged.
                        if (model.success == 1) {
                            dayList.clear()
                            for (boxPhotoYear in model.Data) {
                                for (boxPhotoMonth in boxPhotoYear.subs) {
                                    for (boxPhotoDay in boxPhotoMonth.subs) {
                                        // A header is added for every day, even one with no
                                        // pictures; its text joins the year, month and day dt
                                        // values with 年, 月 and 日, so values a, b and c give
                                        // a年b月c日.
                                        dayList.add(MyBoxPhoto(true, "", boxPhotoYear.dt + "年" + boxPhotoMonth.dt + "月" + boxPhotoDay.dt + "日"))
                                        for (dayData in boxPhotoDay.pics) {
                                            dayList.add(MyBoxPhoto(dayData))
                                        }
                                    }
                                }
                            }
                            boxPhotoDayAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onCompleted() {
                        // Safe calls are used because the view may already be destroyed when the
                        // response arrives.
                        view?.UI_SwipeRefresh?.isRefreshing = false
                    }
                })
    }

    //region data
    private val dayList = ArrayList<MyBoxPhoto>()
    //endregion

    //region adapter
    lateinit var boxPhotoDayAdapter: BoxPhotoAdapter
    //endregion

}
