/*
 * Lists the users that a given user follows, or that user's fans, one page at a time with
 * pull-to-refresh and load-more, and lets each row be followed or unfollowed. onCreate reads
 * userId, pageType and mine from the intent and builds the views. onStart and both refresh
 * gestures go through refreshUI, which fetches a page and writes it into dataList, the list the
 * adapter displays. The follow button toggles a row's isFollow through followUser or unFollowUser
 * and then redraws the list.
 */
package com.pelbenor.imapic.ui.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MyFollowUserAdapterV2
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.MyFollowUserBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

class UserFollowActivity : BaseActivity() {
    /**
     * Shared with myFollowUserAdapterV2, which draws from it; it is only cleared and appended to,
     * never reassigned.
     */
    val dataList = arrayListOf<MyFollowUserBean.ResultBean>()
    /**
     * One-based number of the last page requested.
     */
    var pageIndex = 1

    lateinit var myFollowUserAdapterV2: MyFollowUserAdapterV2
    /**
     * 0 loads followings and any other value loads followers; mine 0 picks the titles for another
     * user, any other value the titles for the current user.
     */
    var pageType = 0
    var userId = ""
    var mine = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_follow)

        intent?.let {
            userId = it.getStringExtra("userId")
            pageType = it.getIntExtra("pageType", 0)
            mine = it.getIntExtra("mine", 0)
        }
        initView()

    }


    private fun initView() {
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).apply {
            setColorSchemeResources(R.color.golden)
            // Starts spinning so the first load from onStart shows progress; onSuccess in
            // refreshUI turns it off.
            isRefreshing = true
            setOnRefreshListener {
                refreshUI(false)
            }
        }

        myFollowUserAdapterV2 = MyFollowUserAdapterV2(dataList).apply {
            setOnItemChildClickListener { _, view, position ->
                val model = dataList[position]
                when (view.id) {
                    R.id.UI_FollowUserAvatar -> {

                        val intent = Intent().apply {
                            // The id is sent as an Int here, while this activity itself receives
                            // userId as a String.
                            putExtra("userId", model.id.toInt())
                            setClass(this@UserFollowActivity, UserDetailsActivity::class.java)
                        }
                        ActivityUtils.startActivity(intent)
                    }
                    R.id.UI_Follow -> {
                        // The progress shown here is hidden in onCompleted of followUser or
                        // unFollowUser.
                        showProgress()
                        // isFollow 0 means the user is not followed yet, so the tap follows; any
                        // other value unfollows.
                        if (model.isFollow == 0)
                            followUser(model)
                        else
                            unFollowUser(model)
                    }
                }
            }

            setOnLoadMoreListener({
                refreshUI(true)
            }, findViewById(R.id.UI_RecyclerView))
        }

        findViewById<TextView>(R.id.UI_Title).text = if (mine == 0) {
            if (pageType == 0) "TA关注的人" else "TA的粉丝"
        } else {
            if (pageType == 0) "我的关注" else "我的粉丝"
        }

        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            adapter = myFollowUserAdapterV2
            layoutManager = LinearLayoutManager(this@UserFollowActivity, RecyclerView.VERTICAL, false)
        }
    }


    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible again, for example on return from a user's
        // details, and reloads from page 1.
        refreshUI(false)
    }

    private fun refreshUI(isMore: Boolean) {
        // A fresh load restarts at page 1; load-more pre-increments, so with pageIndex 3 it
        // requests page 4 and keeps 4.
        if (!isMore)
            pageIndex = 1
        val observable = if (pageType == 0) {
            RetrofitManager.getInstance().apiService().getUserFollowingsById(userId, if (isMore) ++pageIndex else pageIndex)
        } else {
            RetrofitManager.getInstance().apiService().getUserFollowersById(userId, if (isMore) ++pageIndex else pageIndex)
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<MyFollowUserBean>() {
                    override fun onCompleted() {

                    }

                    override fun onSuccess(model: MyFollowUserBean) {
                        // A fresh load replaces the list contents, while a load-more appends to
                        // them.
                        if (!isMore)
                            dataList.clear()
                        dataList.addAll(model.result)
                        myFollowUserAdapterV2.notifyDataSetChanged()

                        // A page shorter than 20 rows is taken as the last one: 20 rows keeps
                        // load-more enabled, 7 rows ends it.
                        if (model.result.size < 20)
                            myFollowUserAdapterV2.loadMoreEnd()
                        else
                            myFollowUserAdapterV2.loadMoreComplete()

                        hideProgress()
                        findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).isRefreshing = false
                    }

                })
    }


    private fun followUser(user: MyFollowUserBean.ResultBean) {
        RetrofitManager.getInstance().apiService().addUserFollowing(user.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSuccess(model: ResponseBody?) {
                        // The row object is changed in place inside dataList, so
                        // notifyDataSetChanged redraws its button with the new state.
                        user.isFollow = 1
                        myFollowUserAdapterV2.notifyDataSetChanged()
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
    }

    private fun unFollowUser(user: MyFollowUserBean.ResultBean) {
        RetrofitManager.getInstance().apiService().cancelUserFollowing(user.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSuccess(model: ResponseBody?) {
                        // Mirrors followUser: the row is marked unfollowed in place and the list
                        // redrawn.
                        user.isFollow = 0
                        myFollowUserAdapterV2.notifyDataSetChanged()
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
    }
}
