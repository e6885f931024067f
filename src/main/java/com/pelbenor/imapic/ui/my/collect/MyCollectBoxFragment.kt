/*
 * Lists the user's collected boxes in a two-column grid with pull-to-refresh and paged load-more.
 * onViewCreated builds the adapter first and then loads page 1, because refreshBoxData uses the
 * lateinit adapter. Refresh and load-more share boxPageIndex and collectBoxProductList. The
 * adapter wraps that same list, so each change followed by notifyDataSetChanged updates the grid.
 * Tapping an item opens BoxDetailsActivity with that item's BoxId.
 */
package com.pelbenor.imapic.ui.my.collect

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CollectBoxListAdapter
import com.pelbenor.imapic.bean.BoxCollecBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.box.BoxDetailsActivity
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import kotlinx.android.synthetic.main.fragment_my_collect_box.*

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers


class MyCollectBoxFragment : Fragment() {

    /**
     * Assigned in initView; any earlier access throws because the property is lateinit.
     */
    lateinit var collectBoxListAdapter: CollectBoxListAdapter

    /**
     * Backing list shared with the adapter: a refresh clears it and a load-more appends to it.
     */
    val collectBoxProductList = ArrayList<BoxCollecBean.DataBean.ListBean>()

    /**
     * Next page to request, starting at 1; only a successful response advances it.
     */
    private var boxPageIndex = 1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_collect_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The first load counts as a refresh, so page 1 is fetched and the list is replaced.
        refreshBoxData(false)
    }

    private fun initView() {
        UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefresh.setOnRefreshListener { refreshBoxData(false) }
        collectBoxListAdapter = CollectBoxListAdapter(requireContext(), collectBoxProductList).apply {
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            setOnItemClickListener { adapter, view, position ->
                val intent = Intent()
                intent.setClass(requireContext(), BoxDetailsActivity::class.java)
                // The position indexes the same list the adapter shows, so it maps to the tapped
                // box.
                intent.putExtra("boxid", collectBoxProductList[position].BoxId)
                ActivityUtils.startActivity(intent)
            }
            // Fires when the user scrolls to the end of the grid and appends the next page.
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                refreshBoxData(true)
            }, UI_RecyclerView)
        }

        UI_RecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        UI_RecyclerView.adapter = collectBoxListAdapter

        RecyclerViewDivider.with(requireContext())
            .color(Color.TRANSPARENT)
            .size(SizeUtils.dp2px(11F))
            .build()
            .addTo(UI_RecyclerView)

    }

    private fun refreshBoxData(loadMore:Boolean) {
        if(!loadMore){
            boxPageIndex = 1
            // Puts the load-more footer back to idle, so paging can resume after an earlier
            // loadMoreEnd.
            collectBoxListAdapter.loadMoreComplete()
        }
        // The request uses the current page, and the index advances only once a page arrives.
        // A refresh therefore fetches page 1, and the first load-more fetches page 2.
        val requestedPage = boxPageIndex
        RetrofitManager.getInstance()
            .apiService()
            .getMyBoxCollection(requestedPage, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<BoxCollecBean>() {
                override fun onSuccess(model: BoxCollecBean) {
                    // Any other value leaves the list and the page index unchanged.
                    if (model.success == 1) {
                        boxPageIndex = requestedPage + 1
                        if (!loadMore) {
                            // Clearing waits for the response, so the old items stay visible while
                            // a refresh is in flight.
                            collectBoxProductList.clear()
                        }
                        // A short page means there is nothing more to load
                        if (model.Data.List.size < 20) {
                            // For example, a page of 13 items ends paging, while a full page of 20
                            // keeps load-more active for the next page.
                            collectBoxListAdapter.loadMoreEnd()
                        } else {
                            collectBoxListAdapter.loadMoreComplete()
                        }
                        collectBoxProductList.addAll(model.Data.List)
                        collectBoxListAdapter.notifyDataSetChanged()
                    } else {
                        // A failed refresh only shows the toast; the load-more footer is marked
                        // failed only for a load-more request.
                        if(loadMore){
                            collectBoxListAdapter.loadMoreFail()
                        }
                        ToastUtils.showShort("网络异常")
                    }
                }

                override fun onCompleted() {
                    // Stops the refresh spinner after both refresh and load-more requests.
                    UI_SwipeRefresh.isRefreshing = false
                }
            })
    }

}
