/*
 * Shows the user's invited design orders as a grouped, expandable list that is fetched from the
 * server and rebuilt on each refresh. Each fetched group is given its orders as sub items and
 * stored in dataList, the same list handed to the adapter. Refreshes run on every onStart and on
 * each RefreshDesignState event from RxBus. Tapping an order opens a detail screen chosen by its
 * Status, and long-pressing one offers a server call whose success either reloads the list or
 * removes the order locally.
 */
package com.pelbenor.imapic.ui.design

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
import kotlinx.android.synthetic.main.fragment_my_invited_order.view.*
import okhttp3.ResponseBody

class MyInvitedOrderFragment : BaseFragment() {
    /**
     * Holds group objects and, once expanded, their order rows; item positions from the adapter
     * index into this list.
     */
    val dataList = arrayListOf<MultiItemEntity>()

    /**
     * Assigned in initView; refreshData dereferences it, so initView must run before any refresh.
     */
    lateinit var designOrderAdapter: DesignOrderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_invited_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    override fun onStart() {
        super.onStart()
        // Runs on each return to the foreground, so the list is reloaded whenever the fragment
        // becomes visible again.
        refreshData()
    }

    private fun initEvent() {
        // Adding the subscription to compositeDisposable ties it to the disposable set managed by
        // BaseFragment.
        compositeDisposable.add(
            RxBus.get()
                .register(
                    RefreshDesignState::class.java,
                    Consumer<RefreshDesignState> {
                        refreshData()
                    })
        )
    }

    private fun initView() {
        // view!! is only non-null after onCreateView, which is why this is called from
        // onViewCreated and not earlier.
        this.designOrderAdapter = DesignOrderAdapter(requireActivity(), 1, this.dataList).apply {
            this.setEmptyView(
                R.layout.empty_layout,
                this@MyInvitedOrderFragment.view!!.UI_RecyclerView.parent as ViewGroup
            )
            // Only order rows react to taps; group rows fail the type check and do nothing.
            this.setOnItemClickListener { _, _, position ->
                val data = this@MyInvitedOrderFragment.dataList[position]
                if (data is MyDesignListBean.DataBean.OrderListBean) {
                    // Example: an order with Status 3 opens WorkDetailsActivity with its
                    // DesignCaseId, while any other status opens the order details screen with
                    // pageType 1 and its OrderId.
                    if (data.Status != 3) {
                        val intent = Intent()
                        intent.setClass(requireContext(), DesignOrderDetailsActivity::class.java)
                        intent.putExtra("pageType", 1)
                        intent.putExtra("orderId", data.OrderId)
                        ActivityUtils.startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.setClass(requireContext(), WorkDetailsActivity::class.java)
                        intent.putExtra("caseId", data.DesignCaseId)
                        ActivityUtils.startActivity(intent)
                    }
                }
            }
            this.setOnItemLongClickListener { adapter, _, position ->
                val data = this@MyInvitedOrderFragment.dataList[position]
                if (data is MyDesignListBean.DataBean.OrderListBean) {
                    with(data) {
                        // Status 1 or 2 leads to a cancel call, 3 or 4 leads to a delete call, and
                        // any other status shows no dialog.
                        when (this.Status) {
                            1, 2 -> {
                                val builder = AlertDialog.Builder(requireContext())
                                builder.setTitle("确认取消订单")
                                builder.setCancelable(true)
                                // On success the whole list is fetched again rather than patched,
                                // so the order's new state comes from the server.
                                builder.setPositiveButton("确认") { _, _ ->
                                    RetrofitManager.getInstance().apiService()
                                        .cancelDesignOrder(this.OrderId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<ResponseBody>() {
                                            override fun onCompleted() {

                                            }

                                            override fun onSuccess(model: ResponseBody) {
                                                this@MyInvitedOrderFragment.refreshData()
                                            }
                                        })
                                }.show()
                            }
                            3, 4 -> {
                                with(AlertDialog.Builder(requireContext())) {
                                    this.setTitle("确认删除订单")
                                    this.setCancelable(true)
                                    // Nothing is changed locally until the server confirms the
                                    // deletion.
                                    this.setPositiveButton("确认") { _, _ ->
                                        RetrofitManager.getInstance().apiService()
                                            .cancelDeleteOrder(data.OrderId)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object : HttpObserver<ResponseBody>() {
                                                override fun onCompleted() {

                                                }

                                                // The order is removed from its parent group's sub
                                                // items as well as from the flat row list; otherwise
                                                // a later collapse or expand of that group could
                                                // bring the row back.
                                                override fun onSuccess(model: ResponseBody) {
                                                    (adapter.data[adapter.getParentPosition(data)] as MyDesignListBean.DataBean)
                                                        .removeSubItem(data)
                                                    adapter.data.remove(data)
                                                    adapter.notifyDataSetChanged()
                                                }
                                            })
                                    }.show()
                                }
                            }
                            else -> {

                            }
                        }
                    }
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire for the same gesture.
                true
            }
        }
        this.view!!.UI_RecyclerView.run {
            // Rows are laid out in a single vertical column that is not reversed.
            this.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            this.adapter = this@MyInvitedOrderFragment.designOrderAdapter
        }
    }

    fun refreshData(){
        RetrofitManager.getInstance().apiService()
            .getMyInvitedOrder()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<MyDesignListBean>() {
                override fun onCompleted() {
                }

                // Runs on the UI thread: the list is rebuilt here and the adapter is refreshed
                // only while the fragment is still attached (activity non-null).
                override fun onSuccess(model: MyDesignListBean) {
                    // The list is cleared first so that repeated refreshes from onStart and bus
                    // events do not stack duplicate groups.
                    this@MyInvitedOrderFragment.dataList.clear()
                    // A null Data or a null OrderList is skipped, leaving an empty list or a group
                    // with no orders; an empty list shows the empty_layout view set in initView.
                    model.Data?.forEach {
                        it.OrderList?.forEach { order->
                            it.addSubItem(order)
                        }
                        this@MyInvitedOrderFragment.dataList.add(it)
                    }
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            // Expanding every group inserts its order rows after the group row, so
                            // all orders are visible without tapping the groups.
                            this@MyInvitedOrderFragment.designOrderAdapter.expandAll()
                            this@MyInvitedOrderFragment.designOrderAdapter.notifyDataSetChanged()
                        }
                    })
                }
            })
    }
}
