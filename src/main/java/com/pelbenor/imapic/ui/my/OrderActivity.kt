/*
 * Shows the user's orders as an expandable list, with each order header (ResultBean) followed by
 * its detail rows (OrderDetialsBean) as child items. initData fetches every order on each onStart
 * and on pull-to-refresh. It copies order-level fields and running totals into the detail rows,
 * then refills dataList in place; the adapter holds that same list. Row taps open the order detail
 * screen. The two buttons on a detail row cancel, delete, pay, confirm receipt or open commenting,
 * chosen by the row's orderStatus. Row clicks rely on tittleDataList and titleIndex, both filled
 * by initData, so a load must finish first.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.OrderListAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.OrderListBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.store.MultiProductCommentActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order.*

import okhttp3.ResponseBody

class OrderActivity : BaseActivity() {

    /**
     * The same instance is handed to the adapter, so it is cleared and refilled rather than
     * reassigned; assigning a new list would leave the adapter drawing the old one.
     */
    var dataList: ArrayList<MultiItemEntity> = ArrayList()
    /**
     * Holds only the order headers, in server order, so the titleIndex written on each detail row
     * indexes straight into it; dataList cannot serve here because expanded children shift header
     * positions.
     */
    var tittleDataList: ArrayList<MultiItemEntity> = ArrayList()
    lateinit var orderListAdapter: OrderListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        //初始化界面
        initView()

    }

    private fun initView() {

        UI_SwipeRefresh.setColorSchemeResources(R.color.golden)
        UI_SwipeRefresh.isRefreshing = false
        // Pull-to-refresh reloads everything; initData's onCompleted is what clears the spinner
        // again.
        UI_SwipeRefresh.setOnRefreshListener {
            initData()
        }

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_MyOrderList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter gets dataList itself, so later changes to dataList become visible after
        // notifyDataSetChanged.
        orderListAdapter = OrderListAdapter(this, dataList)

        // The empty layout is attached to the RecyclerView's parent and appears while the adapter
        // has no rows.
        orderListAdapter.setEmptyView(R.layout.empty_layout, UI_MyOrderList.parent as ViewGroup)

        // Only detail rows react to a plain tap; header rows fall through the type check and are
        // ignored.
        orderListAdapter.setOnItemClickListener { adapter, view, position ->
            val item = dataList[position] as MultiItemEntity
            if (item is OrderListBean.ResultBean.OrderDetialsBean) {
                var intent = Intent()
                var ids = ArrayList<Int>()
                // A detail row under the third order carries titleIndex 2, so this reads
                // tittleDataList[2] and sends that order's orderID as a one-element "OrderIds"
                // list.
                var dataItem = tittleDataList[item.titleIndex] as OrderListBean.ResultBean
                ids.add(dataItem.orderID)
                intent.putExtra("OrderIds", ids)
                intent.setClass(this@OrderActivity, OrderDetailActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }

        // Both branches cast the row to OrderDetialsBean without checking, so these button ids are
        // expected only on detail rows.
        orderListAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = dataList[position] as MultiItemEntity
            when (view.id) {
                R.id.UI_OrderLeft -> {//取消订单/删除订单
                    val item = item as OrderListBean.ResultBean.OrderDetialsBean
                    // Status 1 cancels, 3 and 4 delete, and any other status makes this button do
                    // nothing.
                    when (item.orderStatus) {
                        1 -> { //获取状态 取消订单
                            // The tapped row shows status 4 as soon as it is tapped, before the
                            // response arrives; a failed request puts it back to 1.
                            item.orderStatus = 4
                            RetrofitManager.getInstance().apiService().cancelOrders(item.orderID)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {
                                        }

                                        override fun onFail(errorCode: Int, msg: String?) {
                                            item.orderStatus = 1
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            // The header is found through the adapter's parent
                                            // lookup, then it and every sibling detail row are set
                                            // to 4 and the whole list is redrawn, so the entire
                                            // order shows as cancelled, not just the tapped row.
                                            val parentMultiItemEntity = adapter.data[adapter.getParentPosition(item!!)]
                                            val parentItem = parentMultiItemEntity as OrderListBean.ResultBean
                                            parentItem.orderStatus = 4
                                            val subItemList = parentItem.subItems
                                            subItemList.forEach {
                                                it as OrderListBean.ResultBean.OrderDetialsBean
                                                it.orderStatus = 4
                                            }
                                            adapter.notifyDataSetChanged()
                                        }
                                    }

                                    )
                        }

                        3 -> {//删除订单
                            // The progress shown here is hidden in onCompleted; a successful
                            // delete then reloads the whole list through initData instead of
                            // removing rows locally.
                            showProgress()
                            // For orderType 99 the request sends the header's id (parentOrderId,
                            // copied in initData) instead of the row's own orderID.
                            if (item.parentOrderType == 99) {
                                RetrofitManager.getInstance().apiService().deleteOrders(item.parentOrderId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<ResponseBody>() {
                                            override fun onCompleted() {
                                                hideProgress()
                                            }

                                            override fun onSuccess(model: ResponseBody) {
                                                initData()
                                            }
                                        }
                                        )
                            } else {
                                RetrofitManager.getInstance().apiService().deleteOrders(item.orderID)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<ResponseBody>() {
                                            override fun onCompleted() {
                                                hideProgress()
                                            }

                                            override fun onSuccess(model: ResponseBody) {
                                                initData()
                                            }
                                        }
                                        )
                            }
                        }

                        // Status 4 follows exactly the same delete path as status 3.
                        4 -> {//删除订单
                            showProgress()
                            if (item.parentOrderType == 99) {
                                RetrofitManager.getInstance().apiService().deleteOrders(item.parentOrderId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<ResponseBody>() {
                                            override fun onCompleted() {
                                                hideProgress()
                                            }

                                            override fun onSuccess(model: ResponseBody) {

                                                initData()

                                            }
                                        }
                                        )
                            } else {
                                RetrofitManager.getInstance().apiService().deleteOrders(item.orderID)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<ResponseBody>() {
                                            override fun onCompleted() {
                                                hideProgress()
                                            }

                                            override fun onSuccess(model: ResponseBody) {
                                                initData()
                                            }
                                        }
                                        )
                            }
                        }

                    }

                }

                R.id.UI_OrderSubmit -> {//付款/确认收货/评价
                    val item =item as OrderListBean.ResultBean.OrderDetialsBean
                    when (item.orderStatus) {
                        1 -> {//前往支付
                            var intent = Intent()
                            // Only the tapped row's orderID is sent, together with the header's
                            // price under "Amount".
                            intent.putExtra("OrderIds", arrayListOf(item.orderID))
                            intent.putExtra("Amount", item.parentPrice)
                            // payTime is what is left of a 24-hour window since createTime:
                            // 86,400,000 ms minus the elapsed time, so an order created two hours
                            // ago (7,200,000 ms) gives 79,200,000. It turns negative after 24
                            // hours. initData copies createTime only onto the last detail row of
                            // each order.
                            intent.putExtra("payTime",24*60*60*1000- (System.currentTimeMillis() - TimeUtils.string2Millis(item.createTime)))
                            // An empty list is passed under "orderProductBean"; nothing is read
                            // from the rows for it.
                            intent.putExtra("orderProductBean", ArrayList<Any>())

                            intent.setClass(this@OrderActivity, OrderPayActivity::class.java)
                            ActivityUtils.startActivity(intent)
                        }

                        2 -> { //获取状态 确认收货
                            showProgress()
                            // Progress stays visible until onCompleted; on success the list is
                            // updated locally without a reload.
                            RetrofitManager.getInstance().apiService().confirmOrders(item.orderID)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            // Every header and detail row whose orderID equals the
                                            // tapped row's is set to status 3. The header branch
                                            // comes second, so detail rows match the first branch
                                            // and are never tested as headers.
                                            dataList.forEach {
                                                it as MultiItemEntity
                                                when (it) {
                                                    is OrderListBean.ResultBean.OrderDetialsBean -> if (it.orderID == item.orderID) it.orderStatus = 3
                                                    is OrderListBean.ResultBean -> if (it.orderID == item.orderID) it.orderStatus = 3
                                                }
                                            }
                                            adapter.notifyDataSetChanged()
                                        }

                                    }

                                    )
                        }

                        3 -> {//跳转评论页面
                            var intent = Intent()
                            var selectedItems = ArrayList<OrderListBean.ResultBean.OrderDetialsBean>()
                            // Collects every detail row that shares the tapped row's orderID, in
                            // list order, so the comment screen gets all products of that order as
                            // a parcelable list under "productList".
                            dataList.forEachIndexed { index, multiItemEntity ->
                                multiItemEntity as MultiItemEntity
                                if (multiItemEntity is OrderListBean.ResultBean.OrderDetialsBean
                                        && multiItemEntity.orderID == item.orderID)
                                    selectedItems.add(multiItemEntity)

                            }

                            intent.putParcelableArrayListExtra("productList", selectedItems)
                            intent.setClass(this@OrderActivity, MultiProductCommentActivity::class.java)
                            ActivityUtils.startActivity(intent)
                        }


                    }

                }

            }
        }

        UI_MyOrderList.adapter = orderListAdapter
        // At this point dataList is still empty because the first load runs in onStart; initData
        // calls expandAll again after each load.
        orderListAdapter.expandAll()
    }


    /**
     * Reloads each time the screen becomes visible, so returning from the pay, detail or comment
     * screen shows current statuses.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    fun initData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getAllOrders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<OrderListBean>() {
                    override fun onCompleted() {
                        // Both the pull-to-refresh spinner and the progress from initData are
                        // cleared here.
                        UI_SwipeRefresh.isRefreshing = false
                        hideProgress()
                    }

                    override fun onSuccess(model: OrderListBean) {
                        // When success is false both lists keep their previous contents and
                        // nothing is redrawn.
                        if (model.success) {

                            tittleDataList.clear()
                            tittleDataList.addAll(model.result)
                            // For each order, count and sum accumulate over its detail rows, and
                            // only the last row stores the totals. With rows quantity 2 at 5.0 and
                            // quantity 1 at 3.0, the second row gets totalCount 3 and totalSum
                            // 13.0.
                            model.result.mapIndexed { index, resultBean ->
                                var count = 0
                                var sum = 0.0
                                resultBean.orderDetials.mapIndexed { i, orderDetialsBean ->
                                    count = count + orderDetialsBean.quantity
                                    sum = sum + (orderDetialsBean.amount * orderDetialsBean.quantity)
                                    // The index of the header in model.result, matching its
                                    // position in tittleDataList, which the row-click handler
                                    // uses.
                                    orderDetialsBean.titleIndex = index
                                    if (i + 1 == resultBean.orderDetials.size) {
                                        orderDetialsBean.isTotal = true
                                        orderDetialsBean.totalCount = count
                                        orderDetialsBean.totalSum = sum
                                        orderDetialsBean.isComment = resultBean.isComment
                                        orderDetialsBean.createTime = resultBean.createTime
                                    }
                                    // Every detail row, not just the last, gets the header's id,
                                    // price and type, which the cancel, delete and pay branches
                                    // read.
                                    orderDetialsBean.parentOrderId = resultBean.orderID
                                    orderDetialsBean.parentPrice = resultBean.price
                                    orderDetialsBean.parentOrderType = resultBean.orderType
                                    // Registers the row as a child of its header so expandAll
                                    // shows it beneath the header and getParentPosition can find
                                    // that header.
                                    resultBean.addSubItem(orderDetialsBean)
                                }
                            }
                            dataList.clear()
                            // Only headers go in; expandAll then inserts each header's children
                            // into the adapter's data, which is dataList, so click positions index
                            // the interleaved header and detail rows.
                            dataList.addAll(model.result)
                            orderListAdapter.expandAll()
                            orderListAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }
}
