/*
 * Shows a paged list of users, either those being followed or the followers, chosen by the boolean
 * argument "isFollowing". Pull-to-refresh resets to page 1 and load-more advances the page; both
 * go through fetchUserList, which appends or replaces the adapter data depending on whether a
 * load-more is in progress. Tapping a row opens UserDetailsActivity with the user's id. Tapping a
 * row's child view sends a follow or unfollow request and flips the item's flag on success. The
 * host activity must implement IFollowActivity, which drives the loading indicator.
 */
package com.pelbenor.imapic.ui.my.follow

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MyFollowUserAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.MyFollowUserBean
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.user.UserDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class MyFollowUserFragment : BaseFragment() {
    private lateinit var mFollowUserAdapter: MyFollowUserAdapter
    /**
     * Picks the list endpoint and is passed to the adapter, so it must be read from the arguments
     * before initView runs.
     */
    private var isFollowing: Boolean = false
    /**
     * A 1-based page number shared by refresh, load-more and the rollback in onError.
     */
    private var currentPageIndex = 1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_follow_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // If the key is missing, getBoolean yields false and the follower list is shown.
            isFollowing = it.getBoolean("isFollowing")
        }
        initView()
        // Must run after initView, because onNext uses the lateinit adapter, which would throw if
        // it were not yet assigned.
        fetchUserList()
    }

    private fun initView() {

        view!!.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).apply {
            setColorSchemeResources(R.color.golden)
            // Shows the spinner for the first fetch; onComplete or onError clears it.
            isRefreshing = true
            setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The page is reset before fetching, and because no load-more is active,
                    // onNext replaces the list with setNewData.
                    currentPageIndex = 1
                    fetchUserList()
                }

            })

        }
        mFollowUserAdapter = MyFollowUserAdapter(isFollowing, arrayListOf()).apply {
            setOnLoadMoreListener(object:BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // The page is incremented before the request; onError undoes it, so a retry
                    // asks for the same page.
                    currentPageIndex+=1
                    fetchUserList()
                }
            }, view!!.findViewById(R.id.UI_MyFollowUserList))

            setOnItemClickListener { adapter, view, position ->
                val user = mFollowUserAdapter.data[position] as MyFollowUserBean.ResultBean
                val intent = Intent(requireContext(), UserDetailsActivity::class.java)
                intent.putExtra("userId",user.id.toInt())
                ActivityUtils.startActivity(intent)
            }
            setOnItemChildClickListener { adapter, view, position ->
                val user = mFollowUserAdapter.data[position] as MyFollowUserBean.ResultBean
                showLoading()
                // The selected state of the clicked child view decides which request is sent.
                if(view.isSelected){
                    followUser(user)
                }else {
                    unFollowUser(user)
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.UI_MyFollowUserList).apply {
            adapter = mFollowUserAdapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }
    }

    private fun fetchUserList() {
        // For example, with isFollowing true and currentPageIndex 3, page 3 of the following list
        // is requested.
        val userListDeferred = if (isFollowing) {
            RetrofitManager.getInstance().apiService().getUserFollowingList(currentPageIndex)
        } else {
            RetrofitManager.getInstance().apiService().getUserFollowerList(currentPageIndex)
        }
        userListDeferred.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<MyFollowUserBean>(){
                override fun onComplete() {
                    view?.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh)?.isRefreshing = false
                }

                override fun onNext(res: MyFollowUserBean) {
                    // isLoading is true only during a load-more, so those pages are appended,
                    // while a refresh or the first load replaces the data.
                    if (mFollowUserAdapter.isLoading) {
                        mFollowUserAdapter.addData(res.result)
                    } else {
                        mFollowUserAdapter.setNewData(res.result)
                    }
                    // A page shorter than 10 items is the last one
                    if (res.result.isEmpty() || res.result.size < 10) {
                        // For example, a page of 7 items ends paging. A page of exactly 10 calls
                        // loadMoreComplete, so the next scroll requests the following page.
                        mFollowUserAdapter.loadMoreEnd(true)
                    } else {
                        mFollowUserAdapter.loadMoreComplete()
                    }
                }

                override fun onError(e: Throwable) {
                    if (mFollowUserAdapter.isLoading) {
                        // Rolls back the page that failed, and only for load-more, since refresh
                        // always uses page 1.
                        currentPageIndex -= 1
                        mFollowUserAdapter.loadMoreFail()
                    }
                    // onComplete is not called after onError, so the spinner has to be stopped
                    // here as well.
                    view?.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh)?.isRefreshing = false
                }

            })
    }

    private fun followUser(user: MyFollowUserBean.ResultBean) {
        RetrofitManager.getInstance().apiService().addUserFollowing(user.id.toString())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ResponseBody>() {
                override fun onComplete() {
                    cancelLoading()
                }

                override fun onNext(rsp: ResponseBody) {
                    // Flips the local flag instead of reading the response body, then redraws the
                    // whole list.
                    user.isUserFollowed = !user.isUserFollowed
                    mFollowUserAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    cancelLoading()
                }
            })
    }

    private fun unFollowUser(user: MyFollowUserBean.ResultBean) {
        RetrofitManager.getInstance().apiService().cancelUserFollowing(user.id.toString())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ResponseBody>() {
                override fun onComplete() {
                    cancelLoading()
                }

                override fun onNext(t: ResponseBody) {
                    // The same local flip as in followUser; the list shows the new state only
                    // after the request succeeds.
                    user.isUserFollowed = !user.isUserFollowed
                    mFollowUserAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    cancelLoading()
                }
            })
    }
    private fun cancelLoading(){
        // Skips hiding the indicator if the response arrives after the fragment has left its
        // activity. The cast fails if the host does not implement IFollowActivity.
        if (activity != null && !isDetached) {
            (activity as IFollowActivity).cancelLoading()
        }
    }

    /**
     * There is no null check here, because this is reached only from an item click while the
     * fragment is attached.
     */
    private fun showLoading(){
        (activity as IFollowActivity).showLoading()
    }
}
