/*
 * Lists the design works returned by getMyCollectWork in a swipe-to-refresh RecyclerView, and lets
 * the user open, comment on, collect or uncollect, and share each one. The list reloads in onStart
 * and on every pull-to-refresh, and each reload replaces the contents of dataList in place. The
 * adapter is built over that same dataList. So every change to the list, whether a reload or a
 * collect toggle, must be followed by a notify call for the rows to redraw.
 */
package com.pelbenor.imapic.ui.my.collect

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserDetailsWorkAdapter
import com.pelbenor.imapic.bean.UserWorkBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_my_collect_design.*

import okhttp3.ResponseBody

class MyCollectDesignFragment : Fragment() {


    /**
     * The adapter shares this list by reference. refreshData clears and refills it rather than
     * assigning a new list, so the adapter always sees the current rows.
     */
    private val dataList = ArrayList<UserWorkBean>()
    /**
     * Assigned in initView, which runs from onViewCreated. onStart comes after that, so
     * refreshData's callback finds it already set.
     */
    private lateinit var userDetailsWorkAdapter: UserDetailsWorkAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_collect_design, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Reloads each time the fragment is started, so the list shows the server's current collection
     * whenever the fragment comes back into view.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
    }


    private fun initView() {
        UI_SwipeRefresh.run {
            setColorSchemeResources(R.color.colorAccent)
            setOnRefreshListener { refreshData() }
        }

        // Tapping a row opens the work's details. Taps on the comment, collect and share views
        // inside a row are routed by view id in the child listener below.
        userDetailsWorkAdapter = UserDetailsWorkAdapter(dataList).apply {
            setOnItemClickListener { _, _, position ->
                val intent = Intent()
                intent.setClass(requireContext(), WorkDetailsActivity::class.java)
                // position indexes dataList directly, which matches the adapter's rows because
                // both use one list.
                intent.putExtra("caseId", dataList[position].CaseId)
                ActivityUtils.startActivity(intent)
            }
            setOnItemChildClickListener { adapter, view, position ->
                val item = dataList[position]
                when (view.id) {
                    R.id.UI_CommentLayout -> {//评论

                        val intent = Intent()
                        intent.setClass(requireContext(), CaseCommentActivity::class.java)
                        intent.putExtra("caseId", item.CaseId)
                        ActivityUtils.startActivity(intent)

                    }
                    R.id.UI_LikeLayout -> {//收藏

                        // IsCollection 0 means not yet collected, so the tap collects. Any other
                        // value uncollects. The second argument, 2, is passed unchanged to both
                        // calls.
                        if (item.IsCollection == 0) {
                            RetrofitManager.getInstance().apiService().collectcase(item.CaseId, 2)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {

                                        }

                                        // Local state changes only after the server reports
                                        // success, e.g. IsCollection 0 and CollectionCount 5
                                        // become 1 and 6. notifyItemChanged then redraws just this
                                        // row instead of the whole list.
                                        override fun onSuccess(model: ResponseBody) {
                                            item.apply {
                                                IsCollection = 1
                                                CollectionCount += 1
                                            }
                                            adapter.notifyItemChanged(position)
                                        }

                                    })
                        } else {
                            RetrofitManager.getInstance().apiService().calcelcollectcase(item.CaseId, 2)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {

                                        }

                                        // Mirror of the collect branch, e.g. IsCollection 1 with
                                        // CollectionCount 6 becomes 0 and 5.
                                        override fun onSuccess(model: ResponseBody) {
                                            item.apply {
                                                IsCollection = 0
                                                CollectionCount -= 1
                                            }
                                            adapter.notifyItemChanged(position)
                                        }

                                    })
                        }

                    }
                    R.id.Ui_Share -> { //分享

                        // The page type 2 and the case id match the values sent with collectcase.
                        // The share link comes from the row's own data.
                        ShareDiaLog.createBuilder(requireActivity())
                                .setPageType_2(2)
                                .setPageTypeID_2(item.CaseId)
                                .setUrl(item.ShareLink)
                                .setTitle("我的设计")
                                .setContext("得见 - 家居场景化智能导购")
                                .showAllowingStateLoss()
                    }
                }
            }
            // The empty layout is attached to the RecyclerView's parent so it can stand in for the
            // list while dataList has no rows.
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
        }

        UI_RecyclerView.run {

            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = userDetailsWorkAdapter

            // All six spacing arguments are 20 dp, each converted to pixels with the view's
            // context.
            addItemDecoration(CommonItemDecoration(
                    20.dp2px(context),
                    20.dp2px(context),
                    20.dp2px(context),
                    20.dp2px(context),
                    20.dp2px(context),
                    20.dp2px(context)))
        }

    }

    private fun refreshData() {

        RetrofitManager.getInstance()
                .apiService()
                .getMyCollectWork()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ArrayList<UserWorkBean>>() {
                    // Replacing the contents in place keeps the adapter's list reference valid.
                    // notifyDataSetChanged is used because any row may have changed.
                    override fun onSuccess(model: ArrayList<UserWorkBean>) {
                        dataList.clear()
                        dataList.addAll(model)
                        userDetailsWorkAdapter.notifyDataSetChanged()
                    }

                    // Stops the pull-to-refresh spinner. The load started from onStart never
                    // switched it on, so this only matters for swipes.
                    override fun onCompleted() {
                        UI_SwipeRefresh.isRefreshing = false
                    }

                })
    }
}
