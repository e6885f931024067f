/*
 * Lists the guidance items returned by getMyStrategyCase and opens a tapped item's details through
 * an ARouter route. initView switches the spinner on once. refreshListData runs on every onResume
 * and every pull-to-refresh, replaces guidanceDataList in place and notifies the adapter.
 * onViewCreated runs before onResume, so the adapter exists by the time the first response
 * arrives.
 */
package com.pelbenor.imapic.ui.my.collect

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GuidanceListAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.GuidanceListBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_my_collect_guidance.*

/*我的--收藏--攻略
* */
class MyCollectGuidanceFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_collect_guidance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // These are declared after the methods, but property initializers still run at construction,
    // before any lifecycle callback. So the list exists when initView passes it to the adapter.
    private val guidanceDataList = ArrayList<GuidanceListBean.DataBean.ListBean>()
    private lateinit var guidanceListAdapter: GuidanceListAdapter

    private fun initView() {
        // Shows the spinner for the first load, which onResume starts. Later resumes reload
        // without switching it on.
        UI_SwipeRefreshLayout.isRefreshing = true
        UI_SwipeRefreshLayout.run {
            setColorSchemeResources(R.color.colorAccent)
            setOnRefreshListener { refreshListData() }
        }

        guidanceListAdapter = GuidanceListAdapter(requireActivity(), guidanceDataList).apply {
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            // Reads the row from the adapter's data, not from guidanceDataList, and casts it. The
            // case id goes to the details screen as an Int under the key caseid.
            setOnItemClickListener { adapter, _, position ->
                ARouter.getInstance()
                        .build("/guidance/details/activity")
                        .withInt("caseid", (adapter.data[position] as GuidanceListBean.DataBean.ListBean).CaseId)
                        .navigation()
            }
        }

        UI_RecyclerView.run {
            adapter = guidanceListAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }

    }


    /*刷新收藏的攻略列表数据*/
    private fun refreshListData() {


        RetrofitManager
                .getInstance()
                .apiService()
                .getMyStrategyCase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ArrayList<GuidanceListBean.DataBean.ListBean>>() {
                    override fun onSuccess(model: ArrayList<GuidanceListBean.DataBean.ListBean>) {
                        guidanceDataList.clear()
                        guidanceDataList.addAll(model)
                        guidanceListAdapter.notifyDataSetChanged()
                        // The spinner is turned off here and in onError; onCompleted does
                        // nothing.
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }

                    // super.onError runs first, then the spinner is cleared so a failed load does
                    // not leave it spinning.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        UI_SwipeRefreshLayout.isRefreshing = false
                    }

                    override fun onCompleted() {

                    }

                })
    }

    // Reloads on every resume, so the list reflects the server each time the fragment returns to
    // the foreground.
    override fun onResume() {
        super.onResume()
        refreshListData()
    }

}
