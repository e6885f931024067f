/*
 * Takes payment for one or more orders, either through Alipay or through WeChat Pay, with the
 * order IDs, cart IDs and amount read from the launching intent. onCreate builds the screen,
 * copies the intent extras into fields, then subscribes to RxBus events. The submit button
 * branches on payMode. Both pay methods post an HttpBean as JSON to a server endpoint and feed the
 * server's reply into the chosen payment SDK. A success posts PaySuccessEvent and closes the
 * screen.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ConOrderBaen
import com.pelbenor.imapic.config.OrderPostEvent
import com.pelbenor.imapic.config.PaySuccessEvent
import com.pelbenor.imapic.config.WxPayrespEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.PayResult
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_order_pay.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * A single payMode field, set only through setPayModeUI, decides which of the two server calls the
 * submit button makes.
 */
class OrderPayActivity : BaseActivity() {

    var amount: Double = 0.0
    var payMode: Int = 0 //0 支付宝 1 微信

    private var orderIds = arrayListOf<String>()
    /**
     * Holds the cart IDs as strings, with zero IDs left out; it is sent as the CartId array in
     * both pay requests.
     */
    private val cartIdString = arrayListOf<String>()
    private var orderIdsInt = arrayListOf<Int>()

    var alipayBody = ""
    var startTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_pay)
        initView()
        initData()
        initEvent()
    }

    private fun initEvent() {
        // Reacts to WxPayrespEvent codes: 0 reports success, posts PaySuccessEvent and closes; -1
        // and -2 only show a toast, so the user can retry. Any other code is ignored.
        val wxPayRxBus = RxBus.get().register(WxPayrespEvent::class.java, Consumer<WxPayrespEvent> {
            when (it.code) {
                0 -> {
                    ToastUtils.showShort("支付成功")
                    RxBus.get().post(PaySuccessEvent())
                    finish()
                }
                -1 -> {
                    ToastUtils.showShort("支付取消")
                }
                -2 -> {
                    ToastUtils.showShort("支付失败")
                }
            }
        })
        compositeDisposable.add(wxPayRxBus)

        // Any OrderPostEvent closes this screen, whatever its content.
        val orderPostEvent=RxBus.get().register(OrderPostEvent::class.java,Consumer<OrderPostEvent> {
            finish()
        })
        compositeDisposable.add(orderPostEvent)
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {
            // Leaving by the back button opens the order detail for the same order IDs instead of
            // just closing, so the orders stay reachable.
            var intent = Intent()
            intent.putExtra("OrderIds", orderIdsInt as Serializable)
            intent.setClass(this@OrderPayActivity, OrderDetailActivity::class.java)
            ActivityUtils.startActivity(intent)
            finish()
        }

        // The countdown length comes from the intent in milliseconds; without the extra it
        // defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        val payTime = intent.getLongExtra("payTime", 24 * 60 * 60 * 1000)
        startTime = TimeUtils.millis2String(System.currentTimeMillis())
        UI_PayTime.start(payTime)

        UI_PaySubmit.setOnClickListener {
            when (payMode) {
                0 -> {
                    alipay()
                }
                1 -> {
                    weChatPay()
                }
            }
        }

        UI_AliPay.setOnClickListener {
            setPayModeUI(0)
        }
        UI_WXPay.setOnClickListener {
            setPayModeUI(1)
        }
        // Alipay is preselected, matching the initial payMode of 0.
        setPayModeUI(0)
    }

    private fun initData() {
        orderIdsInt = intent.getIntegerArrayListExtra("OrderIds")
        val cartIds = intent.getIntegerArrayListExtra("CartId")

        for (id in orderIdsInt) {
            orderIds.add(id.toString())
        }
        cartIds?.let {
            for (id in it) {
                // Zero cart IDs are skipped, so an extra of [3, 0, 7] becomes ["3", "7"].
                if (id != 0) {
                    cartIdString.add(id.toString())
                }
            }
        }

        amount = intent.getDoubleExtra("Amount", 0.toDouble())
        // The amount is shown with two decimals, for example 12.5 appears as 支付￥12.50.
        UI_PaySubmit.text = "支付￥${String.format("%.2f", amount)}"
        UI_PayAmount.text = "支付￥${String.format("%.2f", amount)}"
        hideProgress()
    }


    /**
     * Both tags are first reset to the unselected image and then only the chosen one is marked. A
     * mode other than 0 or 1 leaves both unmarked, and submit then does nothing.
     */
    private fun setPayModeUI(mode: Int) {
        payMode = mode
        UI_AliPayTag.setImageResource(R.drawable.shopping_cart_s)
        UI_WXPayTag.setImageResource(R.drawable.shopping_cart_s)
        when (mode) {
            0 -> {
                UI_AliPayTag.setImageResource(R.drawable.address_select_tag)
            }
            1 -> {
                UI_WXPayTag.setImageResource(R.drawable.address_select_tag)
            }
        }
    }


    /**
     * 支付宝支付
     */
    private fun alipay() {
        showProgress()
        val apiService = RetrofitManager.instance!!.apiService()!!
        // Gson uses the HttpBean property names as JSON keys, giving a body like
        // {"Amount":12.5,"OrderId":["4"],"CartId":["3"]}.
        val map = HttpBean(amount, orderIds, cartIdString)

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(map))
        apiService.postOrderPay(body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(object : HttpObserver<ConOrderBaen>() {
                    override fun onSuccess(model: ConOrderBaen) {
                        if (model.success) {
                            alipayBody = model.result.alipayBody
                            val payTask = PayTask(this@OrderPayActivity)
                            val payResult = PayResult(payTask.payV2(alipayBody, true))
                            val resultInfo = payResult.result
                            val resultStatus = payResult.resultStatus

                            runOnUiThread {
                                // "9000" is the Alipay result status for a successful payment. Any
                                // other status shows the SDK memo, or a generic failure toast when
                                // the memo is blank.
                                if (TextUtils.equals("9000", resultStatus)) {
                                    ToastUtils.showShort("支付成功")
                                    RxBus.get().post(PaySuccessEvent())
                                    finish()
                                } else {
                                    if (StringUtils.isTrimEmpty(payResult.memo)) {
                                        ToastUtils.showShort("支付失败")
                                    } else {
                                        ToastUtils.showShort(payResult.memo)
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showShort("网络异常")
                        }
                    }

                    override fun onCompleted() {
                        // The progress indicator is hidden on the UI thread because this observer
                        // runs on a computation thread.
                        runOnUiThread {
                            hideProgress()
                        }
                    }
                })
    }

    /**
     * 微信支付
     */
    private fun weChatPay() {
        showProgress()
        // An empty cart list gets one empty-string entry so CartId is never sent as an empty
        // array. The entry stays in the list for any later request from this screen.
        if (cartIdString.isEmpty()) {
            cartIdString.add("")
        }

        val apiService = RetrofitManager.instance!!.apiService()!!
        val map = HttpBean(amount, orderIds, cartIdString)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(map))
        apiService.postOrderWeiXinPay(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ConOrderBaen>() {
                    override fun onSuccess(model: ConOrderBaen) {
                        if (!model.success) {
                            ToastUtils.showShort("网络异常")
                            return
                        }
                        val weiXinBody = model.result.weiXinBody
                        // weiXinBody arrives as a JSON string and is parsed again into WeiXinBody
                        // to fill the PayReq fields.
                        val xinBody = Gson().fromJson(weiXinBody, ConOrderBaen.WeiXinBody::class.java)

                        val request = PayReq().apply {
                            appId = "YOUR_WECHAT_APP_ID"
                            partnerId = xinBody.partnerid
                            prepayId = xinBody.prepayid
                            packageValue = "Sign=WXPay"
                            nonceStr = xinBody.noncestr
                            // PayReq takes the timestamp as a string, so the parsed value is
                            // converted here.
                            timeStamp = xinBody.timestamp.toString()
                            sign = xinBody.sign
                        }
                        val wxApi = WXAPIFactory.createWXAPI(this@OrderPayActivity, null)
                        wxApi.registerApp("YOUR_WECHAT_APP_ID")
                        // sendReq only hands the request to WeChat and does not wait. In this
                        // class, only the WxPayrespEvent subscriber in initEvent acts on a WeChat
                        // outcome.
                        wxApi.sendReq(request)
                    }

                    override fun onCompleted() {
                        runOnUiThread {
                            hideProgress()
                        }
                    }
                })
    }

    /**
     * Request body shared by both pay calls; its capitalized property names are the JSON field
     * names sent to the server.
     */
    inner class HttpBean(var Amount: Double, var OrderId: ArrayList<String>, var CartId: ArrayList<String>)
}
