/*
 * Shows the signed-in user's collected picture boards in a paged, pull-to-refresh vertical list,
 * opening a board's preview on tap and the board-add screen from the add button. onViewCreated
 * sets up the views, subscribes to board events, then loads the first page. A swipe refresh, a
 * scroll to the list end, and any board added or deleted elsewhere all go through
 * refreshPictureData. That method shares pageIndex and pictureBoxProductList with the adapter,
 * which displays that same list instance.
 */
package com.pelbenor.imapic.ui.my.collect

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CollectPictureAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.bean.PictureBoardBean
import com.pelbenor.imapic.config.AddBoradEvent
import com.pelbenor.imapic.config.DeleteBoradEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.board.BoardAddActivity
import com.pelbenor.imapic.ui.board.BoardPreviewActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_my_collect_picture.*

class MyCollectPictureFragment : BaseFragment() {
    // Backing list handed to the adapter as the same instance, so clearing or appending here
    // followed by notifyDataSetChanged is what updates the screen.
    private val pictureBoxProductList = ArrayList<BoardDetailsBean.ResultBean>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_collect_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because the event handlers and refreshPictureData use the
        // lateinit collectPictureAdapter; an early call would throw
        // UninitializedPropertyAccessException.
        initView()
        initEvent()
        refreshPictureData(false)
    }

    // One-based page number for the next request; refresh resets it to 1 and only a received page
    // moves it forward.
    var pageIndex = 1
    private lateinit var collectPictureAdapter: CollectPictureAdapter

    private fun initView() {
        //SwipeRefreshLayout--设置加载动画的颜色
        UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefresh.setOnRefreshListener {
            refreshPictureData(false)
        }
        // The adapter reads from pictureBoxProductList directly, so adapter positions and list
        // indexes stay the same.
        collectPictureAdapter = CollectPictureAdapter(requireContext(), pictureBoxProductList)

        //添加空view
        collectPictureAdapter.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
        collectPictureAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            val categoryName = (adapter.data[position] as BoardDetailsBean.ResultBean).categoryName
            // Looks the id up in pictureBoxProductList by position, which matches the adapter's
            // data because both are the same list.
            intent.putExtra("id", pictureBoxProductList[position].id)
            intent.setClass(requireContext(), BoardPreviewActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        //load more
        collectPictureAdapter.setOnLoadMoreListener({
            // Passing true appends the next page instead of replacing the list and keeps pageIndex
            // where the last success left it.
            refreshPictureData(true)
        }, UI_RecyclerView)

        UI_RecyclerView.layoutManager = LinearLayoutManager(requireContext())
        UI_RecyclerView.adapter = collectPictureAdapter

        UI_IvAddPicture.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireActivity(), BoardAddActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * 请求我的收藏
     */
    private fun refreshPictureData(loadMore: Boolean) {
        if (!loadMore) {
            // The list is not cleared here, only when the response arrives, so the old items stay
            // visible while a refresh is loading.
            pageIndex = 1
        }
        // The current page is sent and the index then moves on, so after a refresh page 1 is
        // requested and the next load-more asks for page 2. The index advances only when a page
        // (a non-null result) arrives, not when the request is made.
        val requestedPage = pageIndex
        RetrofitManager.getInstance().apiService().getMyCollectPicture(requestedPage, SPUtils.getInstance().getString("userId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<PictureBoardBean>() {

                    override fun onCompleted() {
                        // Stops the pull-to-refresh spinner, whether the request was a refresh or
                        // a load-more.
                        UI_SwipeRefresh.isRefreshing = false
                    }

                    override fun onSuccess(model: PictureBoardBean) {
                        // A null result leaves the list, the load-more state and the index as they were.
                        model.result?.apply {
                            pageIndex = requestedPage + 1
                            if (!loadMore) {
                                // On a refresh the new page replaces the old items instead of
                                // being appended after them.
                                pictureBoxProductList.clear()
                            }
                            // A page with fewer than 20 items counts as the last one: 20 items
                            // calls loadMoreComplete so scrolling can fetch more, while 7 items
                            // calls loadMoreEnd and stops further load-more.
                            if (size < 20) {
                                collectPictureAdapter.loadMoreEnd()
                            } else {
                                collectPictureAdapter.loadMoreComplete()
                            }
                            pictureBoxProductList.addAll(this)
                            collectPictureAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    private fun initEvent() {
        // Any board deleted or added elsewhere reloads from page 1; both subscriptions go into
        // compositeDisposable so they can be disposed together.
        compositeDisposable.add(RxBus.get().register(DeleteBoradEvent::class.java, Consumer<DeleteBoradEvent> { refreshPictureData(false) }))
        compositeDisposable.add(RxBus.get().register(AddBoradEvent::class.java, Consumer<AddBoradEvent> { refreshPictureData(false) }))
    }
}
