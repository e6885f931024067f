/*
 * Shows the user's addresses from the server and lets the user pick one to hand back to the
 * calling screen. The list is reloaded on every onStart and on pull-to-refresh. Each load refills
 * dataList in place, moves the default entry to the front and redraws the adapter. A row tap
 * returns that entry and closes the screen, while a child-view tap or the add button opens
 * AddressEditActivity.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.AddressListAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AddressDefaultBean
import com.pelbenor.imapic.bean.AddressListBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_address_list.*

class AddressListActivity : BaseActivity() {

    lateinit var addressListAdapter: AddressListAdapter
    // Backing rows for the adapter. It is only refilled in place, never reassigned, so the object
    // given to AddressListAdapter in initView stays the one that is refreshed.
    var dataList = ArrayList<AddressDefaultBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)

        initView()
    }

    private fun initView() {
        UI_AddressListRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        addressListAdapter = AddressListAdapter(this, dataList)
        addressListAdapter.setEmptyView(R.layout.empty_layout, UI_AddressListRecyclerView.parent as ViewGroup)
        // The picked address goes back under the key addressBean with result code 200, so a caller
        // started for a result reads it there. Here, position indexes dataList, which already has
        // the default moved to the front.
        addressListAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.putExtra("addressBean", dataList[position])
            setResult(200, intent)
            finish()
        }
        addressListAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putInt("AddressEditType", 3)
            bundle.putSerializable("addressBean", dataList[position])
            ActivityUtils.startActivity(bundle, AddressEditActivity::class.java)
        }
        UI_AddressListRecyclerView.adapter = addressListAdapter

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_AddressAdd.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("AddressEditType", 2)
            ActivityUtils.startActivity(bundle, AddressEditActivity::class.java)
        }

        UI_SwipeRefresh.setOnRefreshListener {
            refreshAddressList()
        }
    }

    private fun initData() {
        refreshAddressList()
    }

    override fun onStart() {
        super.onStart()
        // Refreshing here, not only in onCreate, reloads the list whenever the screen comes back
        // into view, such as after returning from AddressEditActivity.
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
                            dataList.addAll(model.result)

                            // Move the default address to the top of the list
                            val index = dataList.indexOfFirst {
                                it.isDefault
                            }
                            // With a single default entry, [A, B, D, C] becomes [D, A, B, D, C]
                            // after the insert. The last default is then at index 3, its old spot
                            // shifted by one, and removing it gives [D, A, B, C].
                            if (index != -1) {
                                val temp = dataList.get(index)
                                dataList.add(0, temp)
                                dataList.removeAt(dataList.indexOfLast {
                                    it.isDefault
                                })
                            }

                            addressListAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort("网络异常")
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                        UI_SwipeRefresh.isRefreshing = false
                    }
                })
    }
}
