/*
 * Shows the user's design orders as an expandable list, where each server group carries its orders
 * as sub-items. refreshData fetches the list, refills the shared dataList and expands every group;
 * it runs on each onStart and whenever a RefreshDesignState event arrives on RxBus. A tap opens
 * either the order details or the finished work, depending on Status. A long press offers
 * cancelling or deleting through a confirmation dialog. Cancelling refetches the whole list, while
 * deleting edits the loaded data in place.
 */
package com.pelbenor.imapic.ui.design

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.DesignOrderAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.MyDesignListBean
import com.pelbenor.imapic.config.RefreshDesignState
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class MyDesignOrderFragment : BaseFragment() {

    /**
     * Created in initView and lateinit, so refreshData must not reach it before onViewCreated;
     * onStart follows onViewCreated in the lifecycle.
     */
    lateinit var designOrderAdapter:DesignOrderAdapter;

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_design_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must come first because initEvent's subscription can call refreshData, which
        // uses designOrderAdapter.
        initView()

        initEvent()
    }

    override fun onStart() {
        super.onStart()
        // Refetches every time the fragment starts, including when returning from an activity
        // opened by a tap.
        refreshData()
    }

    private fun initEvent(){
        // The subscription is kept in compositeDisposable from BaseFragment; the event object
        // itself is ignored and only triggers a reload.
        compositeDisposable.add(
            RxBus.get().register( RefreshDesignState::class.java, Consumer {
                refreshData()
            }))
    }

    private fun initView(){

        // The adapter receives dataList itself, and refreshData later clears and refills that same
        // object in place.
        designOrderAdapter = DesignOrderAdapter(requireActivity(),0,dataList).apply {
            // The empty view is attached to the RecyclerView's parent, so it shows whenever there
            // are no rows, including when the server returns no Data.
            setEmptyView(R.layout.empty_layout,view!!.findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup)
            setOnItemClickListener { adapter, view, position ->
                val bean = dataList[position] as MultiItemEntity
                // Positions can also hold group headers; only order rows react to a tap.
                if(bean is MyDesignListBean.DataBean.OrderListBean) {
                    // Only Status 3 opens the finished case by DesignCaseId; for example, Status
                    // 1, 2 or 4 opens DesignOrderDetailsActivity with pageType 0 and the OrderId.
                    if(bean.Status!=3){
                        val intent = Intent()
                        intent.setClass(requireContext(), DesignOrderDetailsActivity::class.java)
                        intent.putExtra("pageType",0)
                        intent.putExtra("orderId",bean.OrderId)
                        ActivityUtils.startActivity(intent)
                    }else{
                        val intent = Intent()
                        intent.setClass(requireContext(), WorkDetailsActivity::class.java)
                        intent.putExtra("caseId",bean.DesignCaseId)
                        ActivityUtils.startActivity(intent)
                    }
                }
            }

            setOnItemLongClickListener { adapter, view, position ->
                val bean = dataList[position] as MultiItemEntity
                if(bean is MyDesignListBean.DataBean.OrderListBean) {
                    // Statuses 1 and 2 can be cancelled and 3 and 4 deleted; any other status
                    // shows no dialog.
                    when(bean.Status){
                        1,2->{
                            val alertDialogBuilder = AlertDialog.Builder(requireContext())
                            alertDialogBuilder.setTitle("确认取消订单")
                            alertDialogBuilder.setCancelable(true)
                            // The dialog has only a confirm button; dismissing it by back or an
                            // outside touch, allowed by setCancelable(true), sends no request.
                            alertDialogBuilder.setPositiveButton("确认",
                                DialogInterface.OnClickListener { dialog, _ ->
                                    RetrofitManager.instance.apiService()
                                        .cancelDesignOrder(bean.OrderId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<ResponseBody>() {
                                            override fun onCompleted() {}

                                            override fun onSuccess(model: ResponseBody) {
                                                // A cancel is shown by fetching the whole list again
                                                // rather than editing rows locally.
                                                refreshData()
                                            }

                                        })
                                }).show()
                        }
                        3,4->{
                            val alertDialogBuilder = AlertDialog.Builder(requireContext())
                            alertDialogBuilder.setTitle("确认删除订单")
                            alertDialogBuilder.setCancelable(true)
                            alertDialogBuilder.setPositiveButton("确认",
                                DialogInterface.OnClickListener { dialog, _ ->
                                    RetrofitManager.instance.apiService()
                                        .cancelDeleteOrder(bean.OrderId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<ResponseBody>() {
                                            override fun onCompleted() {}

                                            override fun onSuccess(model: ResponseBody) {
                                                // Drop the order from its parent group and from the flat list
                                                (adapter.data[adapter.getParentPosition(bean)] as MyDesignListBean.DataBean).removeSubItem(bean)
                                                // Deletion is applied locally with no refetch, and
                                                // the parent group is looked up above while the
                                                // order is still in the flat list.
                                                adapter.data.remove(bean)
                                                // A full notify redraws every row, since both the
                                                // group's sub-items and the flat positions changed.
                                                adapter.notifyDataSetChanged()
                                            }

                                        })
                                }).show()
                        }
                    }
                }
                // Returning true consumes the long press for every row, including headers and
                // statuses without a dialog.
                true
            }
        }
        view!!.findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
            adapter = designOrderAdapter
        }
    }

    /**
     * Holds the groups and, after expandAll, their orders as flat rows; it is initialized at
     * construction, so it exists before initView reads it.
     */
    val dataList = ArrayList<MultiItemEntity>()

    fun refreshData(){
        RetrofitManager.instance.apiService()
            .getMyDesignOrder()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<MyDesignListBean>() {
                override fun onCompleted() {}

                override fun onSuccess(model: MyDesignListBean) {
                    // The list is cleared even when Data is null, so it ends up empty and the
                    // empty view appears.
                    dataList.clear()
                    model.Data?.let {
                        // Attach each group's orders as sub-items so the adapter can expand them
                        for (group in it) {
                            // Each entry of OrderList becomes a sub-item; a group with an empty
                            // OrderList stays a header with no orders.
                            for (child in group.OrderList) {
                                group.addSubItem(child)
                            }
                            // Only groups are added here; their orders become rows when expandAll
                            // runs below.
                            dataList.add(group)
                        }
                    }
                    // The list is rebuilt on the UI thread, and the adapter is only touched while
                    // the fragment is still attached. expandAll must run before the notify so the attached
                    // orders appear as visible rows, not just the group headers.
                    activity?.runOnUiThread(Runnable {
                        designOrderAdapter.expandAll()
                        designOrderAdapter.notifyDataSetChanged()
                    })
                }

            })
    }

}
