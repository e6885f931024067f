/*
 * Shared list logic, where subclasses supply the adapter, a page fetch, a follow/unfollow request
 * and a flag flip. fetchList loads currentPageIndex and replaces the rows, or appends them while a
 * load-more is running. A row child click sends toggle, and on success it flips that item and
 * redraws.
 */
package com.pelbenor.imapic.ui.my.follow

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * A page of MyFollowActivity listing what the user follows (or what of theirs is followed), page by page from 1,
 * with pull-to-refresh and a follow toggle per row; the list of users has its own page, MyFollowUserFragment.
 */
abstract class MyFollowListFragment<T> : BaseFragment() {
    /**
     * Read from the isFollowing argument in onViewCreated, false when missing, before
     * createAdapter runs so subclasses see the right value.
     */
    protected var isFollowing = false
    private var currentPageIndex = 1
    protected lateinit var listAdapter: BaseQuickAdapter<T, BaseViewHolder>

    abstract fun createAdapter(): BaseQuickAdapter<T, BaseViewHolder>
    /** One page of rows, as the server answers it. */
    abstract fun fetch(pageIndex: Int): Observable<List<T>>
    /** The follow (true) or unfollow request for a row, and the row's flag to flip when it succeeds. */
    abstract fun toggle(item: T, follow: Boolean): Observable<ResponseBody>
    abstract fun flip(item: T)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my_follow_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFollowing = arguments?.getBoolean("isFollowing") ?: false
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh)
        refresh.setColorSchemeResources(R.color.golden)
        refresh.isRefreshing = true
        // Refresh resets to page 1. No load-more is running then, so the result replaces the list.
        refresh.setOnRefreshListener { currentPageIndex = 1; fetchList() }
        val list = view.findViewById<RecyclerView>(R.id.UI_MyFollowUserList)
        listAdapter = createAdapter().apply {
            // Load-more advances the page before fetching, and a failed fetch steps it back.
            setOnLoadMoreListener({ currentPageIndex += 1; fetchList() }, list)
            setOnItemChildClickListener { _, v, position ->
                val item = data[position]
                (activity as IFollowActivity).showLoading()
                // The flag is true for UI_UnFollow, or for UI_FollowBtn while it is selected; any
                // other child passes false.
                toggle(item, v.id == R.id.UI_UnFollow || (v.id == R.id.UI_FollowBtn && v.isSelected))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableObserver<ResponseBody>() {
                        // Only the tapped row's flag changes, but the whole adapter is redrawn.
                        override fun onNext(t: ResponseBody) { flip(item); notifyDataSetChanged() }
                        override fun onComplete() = cancelLoading()
                        // An error only hides the loading indicator, so the row keeps its old
                        // state.
                        override fun onError(e: Throwable) = cancelLoading()
                    })
            }
        }
        list.adapter = listAdapter
        list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        fetchList()
    }

    private fun fetchList() {
        fetch(currentPageIndex).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<List<T>>() {
                override fun onNext(rows: List<T>) {
                    // isLoading is true only during a load-more, so the first load and a refresh
                    // replace the data.
                    if (listAdapter.isLoading) listAdapter.addData(rows) else listAdapter.setNewData(rows)
                    // Fewer than 10 rows means the last page: 7 rows ends load-more, while 10
                    // leaves it open.
                    if (rows.size < 10) listAdapter.loadMoreEnd(true) else listAdapter.loadMoreComplete()
                }
                // view is null once the fragment's view is gone, so the safe calls skip the
                // update.
                override fun onComplete() { view?.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh)?.isRefreshing = false }
                override fun onError(e: Throwable) {
                    // Stepping back lets the next load-more retry the same page.
                    if (listAdapter.isLoading) { currentPageIndex -= 1; listAdapter.loadMoreFail() }
                    onComplete()
                }
            })
    }

    private fun cancelLoading() {
        // Skips the call once the fragment has left its activity.
        if (activity != null && !isDetached) (activity as IFollowActivity).cancelLoading()
    }
}
