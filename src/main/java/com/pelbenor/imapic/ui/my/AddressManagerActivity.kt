/*
 * Lists the user's addresses for management: each row can be made the default, deleted or opened
 * for editing, and a button opens AddressEditActivity to add a new one. refreshAddressList loads
 * the full list into dataList on every onStart and on pull-to-refresh. Set-default and delete
 * instead change dataList locally after the server reports success, with no reload. Every request
 * is subscribed on an IO thread and observed on the main thread, so its callbacks may touch
 * dataList and the adapter, and each one shows the progress indicator before the call and hides it
 * in onCompleted.
 */
package com.pelbenor.imapic.ui.my

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.AddressManagerAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AddressDefaultBean
import com.pelbenor.imapic.bean.AddressListBean
import com.pelbenor.imapic.bean.SimplyBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_address_manager.*

class AddressManagerActivity : BaseActivity() {

    lateinit var addressManagerAdapter: AddressManagerAdapter

    // Shared by every callback below. The adapter was built on it, and refreshAddressList refills
    // it in place rather than replacing it.
    var dataList = ArrayList<AddressDefaultBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_manager)

        initView()
    }

    private fun initView() {
        UI_AddressManagerRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        addressManagerAdapter = AddressManagerAdapter(this, dataList)
        addressManagerAdapter.setEmptyView(R.layout.empty_layout, UI_AddressManagerRecyclerView.parent as ViewGroup)
        // Clicks are told apart by child view id. Set-default uses the row index from the click
        // again when the request answers; delete looks the row up by id.
        addressManagerAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val addressBean = dataList[position]
            when (view.id) {
                R.id.UI_selectDefaultLayout -> {
                    // Tapping the row that is already the default sends nothing and shows no
                    // progress.
                    if (!addressBean.isDefault) {
                        showProgress()
                        RetrofitManager.getInstance().apiService().setdefaultAddress(addressBean.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<SimplyBean>() {
                                    override fun onSuccess(model: SimplyBean) {
                                        if (model.success) {
                                            // Marks exactly the tapped index as default and clears
                                            // the flag on every other row. With position 1 of
                                            // three rows, the flags become false, true, false.
                                            dataList.mapIndexed { i, item ->
                                                item.isDefault = i == position
                                            }
                                            adapter.notifyDataSetChanged()
                                        } else {
                                            ToastUtils.showShort("网络异常")
                                        }
                                    }

                                    override fun onCompleted() {
                                        hideProgress()
                                    }
                                })
                    }
                }
                R.id.UI_AddressDelete -> {
                    // The delete request is sent at once, with no confirmation step in this code.
                    showProgress()
                    RetrofitManager.getInstance().apiService().delAddress(addressBean.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<SimplyBean>() {
                                override fun onSuccess(model: SimplyBean) {
                                    if (model.success) {
                                        // The row is dropped from the adapter locally rather than
                                        // fetching the list again. It is looked up again by id,
                                        // because the list may have been reloaded since the tap.
                                        val index = dataList.indexOfFirst { it.id == addressBean.id }
                                        // This check skips the removal when the address is no
                                        // longer in dataList, for example after a refresh that no
                                        // longer lists it.
                                        if (index >= 0) {
                                            adapter.remove(index)
                                        }
                                    } else {
                                        ToastUtils.showShort("网络异常")
                                    }
                                }

                                override fun onCompleted() {
                                    hideProgress()
                                }
                            })
                }
                R.id.UI_EditDelete -> {
                    val bundle = Bundle()
                    // Uses the same extras as the edit action in AddressListActivity: type 3 plus
                    // the bean under addressBean.
                    bundle.putInt("AddressEditType", 3)
                    bundle.putSerializable("addressBean", addressBean)
                    ActivityUtils.startActivity(bundle, AddressEditActivity::class.java)
                }
            }
        }
        UI_AddressManagerRecyclerView.adapter = addressManagerAdapter

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_AddressAdd.setOnClickListener {
            val bundle = Bundle()
            // New addresses are opened with type 1 here, while AddressListActivity's add button
            // passes 2.
            bundle.putInt("AddressEditType", 1)
            ActivityUtils.startActivity(bundle, AddressEditActivity::class.java)
        }

        UI_SwipeRefresh.setColorSchemeResources(R.color.golden)
        UI_SwipeRefresh.setOnRefreshListener {
            refreshAddressList()
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading on each onStart brings in changes saved in AddressEditActivity once this
        // screen is visible again. It also replaces the locally changed rows from set-default or
        // delete with the server's list.
        refreshAddressList()
    }

    private fun refreshAddressList() {
        showProgress()
        RetrofitManager.getInstance().apiService().getAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<AddressListBean>() {
                    override fun onSuccess(model: AddressListBean) {
                        if (model.success) {
                            dataList.clear()
                            // Unlike AddressListActivity, the server's order is kept as is, with
                            // no move of the default entry to the front.
                            dataList.addAll(model.result)

                            addressManagerAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort("网络异常")
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                        // Clears the swipe spinner even when the load came from onStart, where
                        // setting it to false has no visible effect.
                        UI_SwipeRefresh.isRefreshing = false
                    }
                })
    }
}
