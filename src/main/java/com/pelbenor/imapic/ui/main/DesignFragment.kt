/*
 * Shows a refreshable list of designers fetched from the API. The list reloads once when the host
 * activity is created, on pull-to-refresh, and whenever an InvitedDesignerEvent arrives on RxBus.
 * onActivityCreated builds the views first, then registers for the event, then loads data. The
 * network subscription and the bus registration are both added to compositeDisposable. Each
 * successful response refills dataList in place, which the adapter was built from. Tapping a child
 * view of an item opens the house-type search for that designer, and the new-build button opens
 * the invite screen.
 */
package com.pelbenor.imapic.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.DesignerAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.DesignerBean
import com.pelbenor.imapic.config.InvitedDesignerEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.design.DecorationHouseTypeSearchActivity
import com.pelbenor.imapic.ui.design.DesignInvitedActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DesignFragment : BaseFragment() {
    lateinit var designerAdapter: DesignerAdapter
    /**
     * Shared with designerAdapter and read by position in the click listener, so it is cleared and
     * refilled rather than reassigned.
     */
    var dataList: ArrayList<DesignerBean.DataBean> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_design, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters because initData's callbacks use designerAdapter and the swipe layout,
        // and both are set up in initView.
        initView()
        initEvent()
        initData()
    }

    /**
     * Every InvitedDesignerEvent posted on the bus triggers a full reload, and the registration is
     * kept in compositeDisposable.
     */
    private fun initEvent() {
        compositeDisposable.add(
                RxBus.get()
                        .register(InvitedDesignerEvent::class.java, Consumer<InvitedDesignerEvent> {
                            initData()
                        })
        )
    }

    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).setColorSchemeResources(R.color.colorAccent)

        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                initData()
            }

        })
        // with returns the configured adapter through the trailing this, so designerAdapter is
        // assigned only after the empty view and click listener are set.
        designerAdapter = with(DesignerAdapter(requireContext(), dataList)) {
            // The empty layout is inflated against the RecyclerView's parent.
            val parent = requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup
            setEmptyView(R.layout.empty_layout, parent)
            setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    val activity = requireActivity()
                    val bundle = Intent()
                    bundle.setClass(requireContext(), DecorationHouseTypeSearchActivity::class.java)
                    // position indexes dataList directly, so it must match the adapter's item
                    // positions. The user id is passed as a String.
                    bundle.putExtra("userId", dataList[position].userId.toString())
                    bundle.putExtra("isInvited", true)
                    // Started for a result with request code 100, with isInvited set to true.
                    ActivityUtils.startActivityForResult(activity, bundle, 100)
                }

            })
            this
        }//初始化adapter
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = designerAdapter
            // 分隔线
            val d13 = dp2px(13, requireContext())
            val d15 = dp2px(15, requireContext())
            // The first spacing value is 0, and the other five use the dp2px results for 13 and
            // 15.
            addItemDecoration(CommonItemDecoration(
                    0, d13, d15, d15, d15, d15))
        }
        requireView().findViewById<TextView>(R.id.UI_NewBuild).setOnClickListener {
            val intent = Intent()
            intent.setClass(requireActivity(), DesignInvitedActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
    }

    private fun initData() {
        RetrofitManager.getInstance().apiService().getDesignerList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : HttpObserver<DesignerBean>() {
                    override fun onCompleted() {
                        // Stops the pull-to-refresh spinner once the request finishes.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                    }

                    override fun onSuccess(model: DesignerBean) {
                        // The list is cleared and then filled in the same list object, so a
                        // response with 3 designers after a previous 5 leaves exactly 3 rows.
                        dataList.clear()
                        dataList.addAll(model.Data)
                        designerAdapter.notifyDataSetChanged()
                    }
                })
    }


}
