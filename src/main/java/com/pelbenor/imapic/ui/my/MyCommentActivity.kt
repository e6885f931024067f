/*
 * Shows the current user's comments as a paged list fetched from the API, with pull-to-refresh and
 * load-more. onResume and the refresh gesture reset startIndex to 1 before calling fetchData,
 * while the adapter's load-more callback increments it first. fetchData then either replaces or
 * appends the adapter's rows, depending on whether the adapter is in its load-more state. Tapping
 * a row opens InspirationActivity for that comment's itemId, and the edit child view opens
 * InspirationCommentActivity for the same id with pageType 0.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CommentListAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CommentListBean
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.inspiration.InspirationCommentActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class MyCommentActivity : BaseActivity() {

    lateinit var mCommentAdapter: CommentListAdapter
    val pageSize = 10
    /**
     * Page number sent to getMyCommentList, starting at 1; each page holds up to pageSize rows.
     */
    private var startIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_comment)
        initView()
        // showProgress runs after initView, whose hideProgress call has already happened, so the
        // indicator stays up until fetchData's onComplete or onError hides it.
        showProgress()
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume, so coming back from a detail or edit screen reloads from the
        // first page instead of appending to the old list.
        startIndex = 1
        fetchData()
    }

    private fun initView() {
        hideProgress()
        //pull to refresh
        val mSwipeRefreshLayout = findViewById<View>(R.id.UI_SwipeRefresh) as SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.golden)
        mSwipeRefreshLayout.isRefreshing = false //不显示刷新进度控件
        mSwipeRefreshLayout.setOnRefreshListener {
            startIndex = 1
            fetchData()
        }

        //close page
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }

        //detail recycler view
        findViewById<RecyclerView>(R.id.UI_MyCommentsList).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.UI_MyCommentsList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.UI_MyCommentsList).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Top edge of the first visible child; it turns negative once the list has
                // scrolled down from its top.
                val topRowVerticalPosition = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                // Pull-to-refresh is only enabled while the list sits at its top or is empty, so a
                // downward swipe mid-list scrolls the list rather than refreshing it.
                findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).isEnabled = topRowVerticalPosition >= 0
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })
        mCommentAdapter = CommentListAdapter(this, ArrayList())
        mCommentAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Refresh is turned off while a page loads, and the scroll listener turns it back
                // on once the list is at its top again.
                findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).isEnabled = false
                // Moves to the next page before fetching; for example, after page 1 (rows 1–10)
                // the request asks for page 2.
                startIndex++
                fetchData()
            }
        }, findViewById<RecyclerView>(R.id.UI_MyCommentsList))

        mCommentAdapter.setEmptyView(R.layout.empty_layout, findViewById<RecyclerView>(R.id.UI_MyCommentsList).parent as ViewGroup)
        mCommentAdapter.setOnItemClickListener { _, _, position ->
            var intent = Intent(this@MyCommentActivity, InspirationActivity::class.java)
            // itemId is converted to Int because it is passed as the "photoId" extra.
            intent.putExtra("photoId", (mCommentAdapter.data[position] as CommentListBean.CommentBean).itemId.toInt())
            ActivityUtils.startActivity(intent)
        }
        mCommentAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.UI_EditComment ->{
                    var intent = Intent(this@MyCommentActivity, InspirationCommentActivity::class.java)
                    intent.putExtra("pageType", 0)
                    intent.putExtra("photoId", (mCommentAdapter.data[position] as CommentListBean.CommentBean).itemId.toInt())
                    ActivityUtils.startActivity(intent)
                }
            }
        }

        findViewById<RecyclerView>(R.id.UI_MyCommentsList).adapter = mCommentAdapter
    }

    private fun fetchData() {

        RetrofitManager.getInstance().apiService().getMyCommentList(pageSize, startIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : DisposableObserver<CommentListBean>() {
                    override fun onComplete() {
                        hideProgress()
                        findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).isRefreshing = false
                    }

                    override fun onNext(res: CommentListBean) {
                        if (res.success) {
                            // isLoading is true only during a load-more request, so a result from
                            // a resume or a refresh replaces the list, while a load-more result is
                            // appended.
                            if (!mCommentAdapter.isLoading) {
                                if (res.result != null)
                                    mCommentAdapter.setNewData(res.result)
                            } else {
                                if (res.result != null) {
                                    mCommentAdapter.addData(res.result)
                                }
                                mCommentAdapter.loadMoreComplete()
                            }
                            // A short page marks the end of the data; for example, 7 rows with
                            // pageSize 10 ends load-more, and so does a null result.
                            if (res.result == null || res.result.size < pageSize) {
                                runOnUiThread({
                                    mCommentAdapter.loadMoreEnd()
                                })
                            }

                            runOnUiThread({
                                mCommentAdapter.notifyDataSetChanged()
                            })
                        } else {
                            // When success is false, the server's message is shown and the list is
                            // left as it was; onComplete still clears the refresh spinner.
                            ToastUtils.showShort(res.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProgress()
                        findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).isRefreshing = false
                        // After a failed request, load-more is ended so the list stops asking for
                        // further pages.
                        mCommentAdapter.loadMoreEnd()
                    }
                })
    }

}
