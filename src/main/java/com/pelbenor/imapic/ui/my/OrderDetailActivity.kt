/*
 * Shows one or more orders, whose ids come in the "OrderIds" intent extra, together with their
 * line items, shipping address and a status header with action buttons. initData posts the ids,
 * turns each returned order into a header row with its line items as expandable sub items, then
 * loads the address and draws the header. orderProductBean holds the header state that
 * setorderStatusUI reads to pick labels and button actions. The button callbacks change that state
 * and call setorderStatusUI again. The back button, the back key and a successful delete post
 * OrderPostEvent on RxBus before the screen closes.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.OrderListByDetailAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AddressDefaultBean
import com.pelbenor.imapic.bean.OrderListBean
import com.pelbenor.imapic.config.OrderPostEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.store.MultiProductCommentActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_detail.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray

class OrderDetailActivity : BaseActivity() {
    /**
     * The adapter is given this list object, so it is changed in place with clear and addAll
     * followed by a notify call, never reassigned.
     */
    var dataList = ArrayList<MultiItemEntity>()
    lateinit var orderListByDetailAdapter: OrderListByDetailAdapter
    /**
     * Every cancel, confirm, pay and delete action loops over these ids, so one button press acts
     * on all orders shown.
     */
    private var orderIds = ArrayList<Int>()

    /**
     * Header state shared by all status branches; it is filled from the response, and after the
     * loop it holds the values of the last order in the result.
     */
    var orderProductBean = OrderListBean.ResultBean()

    /**
     * initView runs first because the response callback in initData uses the lateinit adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initView()
        initData()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {
            RxBus.get().post(OrderPostEvent())
            finish()
        }
        orderListByDetailAdapter = OrderListByDetailAdapter(this, dataList)
        // The empty layout is attached to the RecyclerView's parent and shows while dataList has
        // no rows.
        orderListByDetailAdapter.setEmptyView(R.layout.empty_layout, UI_OrderDetailRecyclerView.parent as ViewGroup)
        UI_OrderDetailRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        UI_OrderDetailRecyclerView.adapter = orderListByDetailAdapter
        // On the still empty list this expands nothing; it is called again once the orders arrive.
        orderListByDetailAdapter.expandAll()
        UI_Msg.setOnClickListener {
            ToastUtils.showShort("披星戴月开发中，敬请期待！")
        }
    }

    private fun initData() {
        // The caller must supply this extra, since every later step reads orderIds.
        orderIds = intent.getIntegerArrayListExtra("OrderIds")
        val jsonList = JSONArray()
        orderIds.forEach {
            jsonList.put(it)
        }
        showProgress()
        // The body is the ids as JSON array text, for example ids 12 and 15 give "[12,15]".
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonList.toString())
        RetrofitManager.getInstance().apiService().getOrdersByOids(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<OrderListBean>() {


                    // Hides the progress shown before the request; the address request later hides
                    // it again.
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: OrderListBean) {
                        // When success is false the list stays empty and no status header is
                        // drawn.
                        if (model.success) {
                            dataList.clear()
                            dataList.addAll(model.result)

                            // Each order starts its own running count and sum, so totals never mix
                            // across orders.
                            model.result.forEachIndexed { index, resultBean ->
                                var totalCount = 0
                                var totalSum = 0.0
                                // These fields are overwritten on each pass, so the address,
                                // status, price and time used later come from the last order.
                                orderProductBean.addressID = resultBean.addressID
                                orderProductBean.orderStatus = resultBean.orderStatus
                                orderProductBean.isComment = resultBean.isComment
                                orderProductBean.price = resultBean.price
                                orderProductBean.createTime = resultBean.createTime

                                resultBean.orderDetials.forEachIndexed { childIndex, orderDetialsBean ->
                                    totalCount += orderDetialsBean.quantity
                                    // For example items with amount 2.5 × quantity 4 and amount 10
                                    // × quantity 1 give a count of 5 and a sum of 20.0.
                                    totalSum += orderDetialsBean.amount * orderDetialsBean.quantity
                                    orderDetialsBean.titleIndex = index
                                    // Only the last item of each order carries the totals, comment
                                    // flag and creation time, so the summary values sit on one row
                                    // per order.
                                    if ((childIndex + 1) == resultBean.orderDetials.size) {
                                        orderDetialsBean.isTotal = true
                                        orderDetialsBean.totalCount = totalCount
                                        orderDetialsBean.totalSum = totalSum
                                        orderDetialsBean.isComment = resultBean.isComment
                                        orderDetialsBean.createTime = resultBean.createTime
                                    }
                                    // Every item, not only the last, links back to its order's id,
                                    // price and type.
                                    orderDetialsBean.parentOrderId = resultBean.orderID
                                    orderDetialsBean.parentPrice = resultBean.price
                                    orderDetialsBean.parentOrderType = resultBean.orderType

                                    // Builds the expandable structure: the order is the parent row
                                    // and its items become children.
                                    resultBean.addSubItem(orderDetialsBean)
                                }
                            }
                            // Refills the list with the same orders, now carrying sub items, so
                            // that expandAll can insert each order's items after its header.
                            dataList.clear()
                            dataList.addAll(model.result)
                            orderListByDetailAdapter.expandAll()
                            orderListByDetailAdapter.notifyDataSetChanged()

                            // Uses the address of the last order and runs alongside the status
                            // handling below, which does not wait for it.
                            RetrofitManager.getInstance().apiService().getAddressInfo(orderProductBean.addressID)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<AddressDefaultBean>() {

                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(model: AddressDefaultBean) {
                                            if (model.success) {
                                                // A null result leaves the address views unchanged;
                                                // each null part becomes empty, so a missing
                                                // district still leaves its two separating spaces.
                                                model.result?.apply {
                                                    UI_Consignee.text = consignee ?: ""
                                                    UI_Mobile.text = mobile ?: ""
                                                    UI_TagName.text = tagName ?: ""
                                                    UI_AddressDetail.text = (provinceName
                                                            ?: "") + " " + (cityName ?: "") + " " + (districtName ?: "") + " " + (addressDetail
                                                            ?: "")

                                                }
                                            }
                                        }

                                    })
                            //计算失效时间
                            val longTime = TimeUtils.string2Millis(orderProductBean.createTime)
                            // Milliseconds elapsed since the last order was created.
                            val dValue = System.currentTimeMillis() - longTime
                            // Integer division drops the fraction, so 24 hours 59 minutes gives 24
                            // and is not over the limit; 90,000,000 ms gives exactly 25 hours and
                            // an unpaid order is cancelled.
                            if (dValue / 1000 / 60 / 60 > 24 && orderProductBean.orderStatus == 1) {
                                // The status is switched locally before the cancel calls go out,
                                // so the header renders as closed right away. The results of the
                                // calls below are ignored.
                                orderProductBean.orderStatus = 4
                                //发出取消订单请求
                                model.result.forEach {
                                    RetrofitManager.getInstance().apiService().cancelOrders(it.orderID)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ }, { })
                                }
                            }
                            // Runs whether or not the cancel branch fired; after the local switch
                            // to status 4 the header shows the closed state.
                            setorderStatusUI(dValue)
                        }
                    }
                })

    }

    /**
     *设置订单状态布局样式
     */
    fun setorderStatusUI(dValue: Long) {
        // Statuses other than 1 to 4 leave the header as the layout defines it.
        when (orderProductBean.orderStatus) {
            //待付款
            1 -> {
                UI_OrderStateName.text = "待付款"
                UI_OrderStateTimeLayout.visibility = View.VISIBLE
                // Remaining payment window in milliseconds, for example 10 hours elapsed gives
                // 86,400,000 − 36,000,000 = 50,400,000.
                val payTime = (86400 * 1000 - dValue)

                UI_OrderStateTime.start(payTime)

                UI_OrderStateIcon.setImageResource(R.drawable.order_head_state_1)
                UI_OrderCancel.visibility = View.VISIBLE
                UI_OrderCancel.text = "取消订单"
                showProgress()
                // Each id gets its own cancel request, and each success sets status 4 and redraws,
                // so with several ids the header is redrawn once per success.
                UI_OrderCancel.setOnClickListener {
                    if (orderIds.size > 0) {
                        orderIds.forEach {
                            RetrofitManager.getInstance().apiService().cancelOrders(it)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            orderProductBean.orderStatus = 4
                                            // The argument only matters in status 1, so any value
                                            // serves when redrawing as closed.
                                            setorderStatusUI(1)
                                        }

                                    })
                        }
                    }
                }
                UI_OrderSubmit.visibility = View.VISIBLE
                UI_OrderSubmit.text = "付款"
                UI_OrderSubmit.setOnClickListener {
                    val intent = Intent()
                    // The payment screen receives every id, the remaining window and the price
                    // taken from the last order.
                    intent.putExtra("OrderIds", orderIds)
                    intent.putExtra("payTime", 86400 * 1000 - dValue)
                    intent.putExtra("Amount", orderProductBean.price)
                    intent.setClass(this, OrderPayActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
            }
        //待收货
            2 -> {
                UI_OrderStateName.text = "交易进行中"
                UI_OrderStateTimeLayout.visibility = View.GONE
                UI_OrderStateIcon.setImageResource(R.drawable.order_head_state_2)
                UI_OrderCancel.visibility = View.GONE
                UI_OrderCancel.text = ""
                UI_OrderSubmit.visibility = View.VISIBLE
                UI_OrderSubmit.text = "确认收货"
                // Progress is shown at press time, and every id is confirmed separately; each
                // success switches the header to status 3.
                UI_OrderSubmit.setOnClickListener {
                    showProgress()
                    if (orderIds.size > 0) {
                        orderIds.forEach {
                            RetrofitManager.getInstance().apiService().confirmOrders(it)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            orderProductBean.orderStatus = 3
                                            setorderStatusUI(3)
                                        }

                                    })
                        }
                    }
                }
            }
        //交易成功
            3 -> {
                UI_OrderStateName.text = "交易成功"
                UI_OrderStateTimeLayout.visibility = View.GONE
                UI_OrderStateIcon.setImageResource(R.drawable.order_head_state_3)
                UI_OrderCancel.visibility = View.VISIBLE
                UI_OrderCancel.text = "删除订单"
                UI_OrderCancel.setOnClickListener {
                    if (orderIds.size > 0) {
                        orderIds.forEach {
                            deleteOrder(it)

                        }
                    }
                }
                // An order already commented on hides the button; otherwise it opens the comment
                // screen.
                if (orderProductBean.isComment > 0) {
                    UI_OrderSubmit.visibility = View.GONE
                    UI_OrderSubmit.text = "评价"
                } else {
                    UI_OrderSubmit.visibility = View.VISIBLE
                    UI_OrderSubmit.text = "评价"
                    UI_OrderSubmit.setOnClickListener {
                        // Keeps only line item rows from dataList and skips the order headers, so
                        // the comment screen gets products only.
                        val temp = ArrayList<OrderListBean.ResultBean.OrderDetialsBean>()
                        dataList.forEach {
                            if (it is OrderListBean.ResultBean.OrderDetialsBean) {
                                temp.add(it)
                            }
                        }
                        val intent = Intent()
                        intent.putParcelableArrayListExtra("productList", temp)
                        intent.setClass(this, MultiProductCommentActivity::class.java)
                        ActivityUtils.startActivity(intent)
                        // The order is marked as commented as soon as the comment screen opens, so
                        // the redraw hides the button without waiting for any result.
                        orderProductBean.isComment = 1
                        orderProductBean.orderStatus = 3
                        setorderStatusUI(3)
                    }
                }

            }
        //交易关闭
            4 -> {
                UI_OrderStateName.text = "交易关闭"
                UI_OrderStateTimeLayout.visibility = View.GONE
                UI_OrderStateIcon.setImageResource(R.drawable.order_head_state_4)
                UI_OrderCancel.visibility = View.VISIBLE
                UI_OrderCancel.text = "删除订单"
                UI_OrderCancel.setOnClickListener {
                    if (orderIds.size > 0) {
                        orderIds.forEach {
                            deleteOrder(it)
                        }
                    }
                }
                UI_OrderSubmit.visibility = View.GONE
                UI_OrderSubmit.text = ""
            }
        }
    }

    //删除订单
    private fun deleteOrder(orderId: Int) {
        // Each delete call shows progress, and the first successful delete posts the refresh event
        // and closes the screen.
        showProgress()
        RetrofitManager.getInstance().apiService().deleteOrders(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onCompleted() {
                        hideProgress()

                    }

                    override fun onSuccess(model: ResponseBody) {
                        RxBus.get().post(OrderPostEvent())
                        finish()
                    }
                })
    }

    /**
     * Posts the event on every key press, not only back, then lets the default handling run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        RxBus.get().post(OrderPostEvent())
        return super.onKeyDown(keyCode, event)
    }
}
