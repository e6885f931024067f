/*
 * Shows cart items grouped by brand for confirmation, then submits them as either a normal order
 * or a group-buy order. onCreate sets up the list adapter. initData reads the intent extras, adds
 * each brand's products as sub-items, computes per-brand subtotals and the grand total, and
 * prebuilds postOrders for the payment screen. onStart loads the default address unless the user
 * has already picked one from the address list, whose choice comes back through onActivityResult.
 * The submit button needs isHaveAddress, builds the request from dataList, calls one of two
 * endpoints depending on whether dBDiscount is -1.0, and on success opens OrderPayActivity with
 * order ids, amount, cart ids and postOrders.
 */
package com.pelbenor.imapic.ui.store

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.OrderConfirmationAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AddressDefaultBean
import com.pelbenor.imapic.bean.ConOrderBaen
import com.pelbenor.imapic.bean.OrderListBean
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.bean.SubmitOrderProductBean
import com.pelbenor.imapic.bean.TempBean
import com.pelbenor.imapic.config.OrderPostEvent
import com.pelbenor.imapic.config.PaySuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.my.AddressEditActivity
import com.pelbenor.imapic.ui.my.AddressListActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_confirmation.*
import java.io.Serializable
import java.util.ArrayList

/**
 * Confirmation screen whose mode is set once in initData: a dBDiscount of -1.0 means a normal
 * order, and any other value means a group-buy order.
 */
class OrderConfirmationActivity:BaseActivity() {

    /**
     * Created in initView over the same dataList instance, so initData refills that list in place
     * instead of replacing it.
     */
    lateinit var orderConfirmationAdapter:OrderConfirmationAdapter
    /**
     * Gates the submit button. Only the default-address fetch in refreshAddress assigns it.
     */
    var isHaveAddress = false
    //默认数据
    var dataList = ArrayList<MultiItemEntity>()
    //默认地址ID
    var addressId: Int = -1
    /**
     * Sum of price times number over every product of every brand. After initData it is multiplied
     * by dBDiscount in group-buy mode.
     */
    var allTotalSum = 0.0
    //团购折扣
    var dBDiscount = -1.0
    //优惠专用折扣
    var discountAmount = 0.0
    /**
     * Read from the "groupbuyingCode" extra and sent only with group-buy orders.
     */
    var groupBuyingCode: String? = ""
    /**
     * Amount from the last successful group-buy reply. A value of 0.0 means no such reply has
     * arrived yet, and the unpaid-order branch checks for that.
     */
    var lastOrderPrice = 0.0
    /**
     * Refilled from each successful group-buy reply, so it holds the ids of the latest one.
     */
    var lastOrderId = ArrayList<Int>()
    /**
     * One order bean per brand, built in initData and passed to OrderPayActivity. Address and
     * order ids are filled in only at submit time.
     */
    var postOrders = ArrayList<OrderListBean.ResultBean>()
    /**
     * Starts true and is set false once the user opens the address list, so later onStart calls
     * keep the picked address instead of refetching the default.
     */
    var netRefreshAddress = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirmation)
        // initView must run before initData because initData calls the adapter that initView
        // creates.
        initView()
        initData()
        initEvent()
    }

    /**
     * Closes this screen when payment succeeds or an order is posted elsewhere, so the user
     * doesn't come back to an already-submitted confirmation.
     */
    private fun initEvent() {

        // Subscriptions go into compositeDisposable, which the base class holds.
        compositeDisposable.add(RxBus.get().register(PaySuccessEvent::class.java, Consumer<PaySuccessEvent> {
            finish()
        }))

        compositeDisposable.add(RxBus.get().register(OrderPostEvent::class.java, Consumer<OrderPostEvent> {
            finish()
        }))
    }

    /**
     * Runs on every start, including the return from AddressEditActivity, so a newly created
     * default address shows up here while netRefreshAddress is still true.
     */
    override fun onStart() {
        super.onStart()
        refreshAddress()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {
            finish()
        }
        hideProgress()
        // The adapter shares dataList, which is still empty at this point. initData fills it and
        // notifies.
        orderConfirmationAdapter=OrderConfirmationAdapter(this,dataList)

        // Shows empty_layout while the list has no brands.
        orderConfirmationAdapter.setEmptyView(R.layout.empty_layout,UI_OrderRecyclerView.parent as ViewGroup)
        UI_OrderRecyclerView.adapter=orderConfirmationAdapter
        UI_OrderRecyclerView.layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // Expands brand headers so their product sub-items appear as rows.
        orderConfirmationAdapter.expandAll()
        // Starts in the no-address state until refreshAddress or onActivityResult shows an
        // address.
        UI_AddressAdd.visibility= View.VISIBLE
        UI_AddressDefault.visibility= View.GONE


        UI_SubmitOrder.setOnClickListener {
            //提交订单
            if (!isHaveAddress) {
                ToastUtils.showShort("请先选择收货地址")
                return@setOnClickListener
            }
            var productInfo = ArrayList<String>()
            var productInfoz = ArrayList<SubmitOrderProductBean>()
            // Builds one SubmitOrderProductBean per product. Only ProductBean.ResultBean headers
            // are read, and their nested products supply the rows.
            for (productBean in dataList) {
                //循环购物车数据
                if (productBean is ProductBean.ResultBean) {
                    //循环有多少个品牌
                    for (productsBean in productBean.products) {
                        //循环同品牌下的商品
                        var productInfoBean =  SubmitOrderProductBean()
                        productInfoBean.ProductId=productsBean.productId
                        productInfoBean.Number=productsBean.number
                        var intArrayOf = ArrayList<Int>()
                        // Normal orders take parameter ids from productParases. Group-buy orders
                        // use the fixed brand name and parse ParaIds instead, e.g. "3,7" gives [3,
                        // 7]. A non-numeric piece throws NumberFormatException.
                        if (dBDiscount == -1.0) {
                            productInfoBean.BrandName=productBean.brandName
                            productsBean.productParases.mapIndexed { i, productParasesBean ->
                                intArrayOf.add(productParasesBean.id)
                            }
                        } else {
                            productInfoBean.BrandName="拼团组合"
                            if (productsBean.ParaIds != null) {
                                var s = productsBean.ParaIds
                                var split = s.split(",")
                                split.forEachIndexed { index, item ->
                                    intArrayOf.add(item.toInt())
                                }
                            }
                        }
                        productInfoBean.Parameter=intArrayOf
                        productInfoBean.Price=productsBean.price
                        productInfoBean.ProductImage=productsBean.productImage
                        // The brand id is sent as a string because the request bean field is a
                        // string.
                        productInfoBean.BrandId=productBean.brandId.toString()
                        productInfoBean.ProductName=productsBean.productName
                        productInfoz.add(productInfoBean)
                        productInfo.add(Gson().toJson(productInfoBean))
                    }
                }
            }
            showProgress()
            // addressId comes from the default address or from the address list result, whichever
            // was set last.
            var conOrderData = TempBean()
            conOrderData.AddressId=addressId.toString()
            conOrderData.ProductInfo=productInfoz
            // The same -1.0 check as in initData picks the endpoint, so the screen's mode stays
            // the same throughout.
            if (dBDiscount == -1.0) {
                RetrofitManager.getInstance().apiService().addOrderGreen(conOrderData)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : DisposableObserver<ConOrderBaen>() {
                            override fun onComplete() {
                                hideProgress()
                            }

                            override fun onNext(t: ConOrderBaen) {

                                if (t.success) {
                                    var intlist = ArrayList<Int>()
                                    // Collects the product ids to pass as CartId. Products with an
                                    // id of 0 are left out.
                                    dataList.forEach { mu ->
                                        if (mu is ProductBean.ResultBean) {
                                            mu.products.forEach {
                                                if (it.id != 0)
                                                    intlist.add(it.id)
                                            }
                                        }
                                    }
                                    // postOrders were built in initData before any address was
                                    // loaded, so their addressID was -1. It is patched here with
                                    // the address actually submitted.
                                    postOrders.forEachIndexed { index, _ ->
                                        postOrders[index].addressID=conOrderData.AddressId.toInt()
                                    }
                                    var intent = Intent().apply {
                                        // The server's order ids and amount are passed on
                                        // unchanged for normal orders.
                                        putExtra("OrderIds", t.result.orderId as Serializable)
                                        putExtra("Amount", t.result.amount)
                                        putExtra("CartId", intlist as Serializable)
                                        putExtra("orderProductBean", postOrders as Serializable)
                                        setClass(this@OrderConfirmationActivity, OrderPayActivity::class.java)
                                    }
                                    ActivityUtils.startActivity(intent)
                                } else ToastUtils.showLong("网络异常")
                            }

                            override fun onError(e: Throwable) {
                                LogUtils.i("addOrder" + e.message)
                                hideProgress()
                                ToastUtils.showLong("网络异常")
                            }
                        })
            } else {
                // Only group-buy requests carry the code.
                conOrderData.groupbuyingCode=groupBuyingCode
                RetrofitManager.getInstance().apiService().AddGroupBuyOrder(conOrderData)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : DisposableObserver<ConOrderBaen>() {
                            override fun onComplete() {
                                hideProgress()
                            }

                            override fun onNext(t: ConOrderBaen) {
                                if (t.success) {
                                    var intlist = ArrayList<Int>()
                                    dataList.forEach { mu ->
                                        if (mu is ProductBean.ResultBean) {
                                            mu.products.forEach {
                                                if (it.id != 0)
                                                    intlist.add(it.id)
                                            }
                                        }
                                    }

                                    // Saves this reply so a later "unpaid group-buy order exists"
                                    // answer can reopen payment for these same orders.
                                    lastOrderPrice = t.result.amount
                                    lastOrderId.clear()
                                    t.result.orderId.forEachIndexed { index, i ->
                                        lastOrderId.add(i)
                                    }
                                    // Pairs the returned order ids with postOrders by position, so
                                    // the ids must come back in the same order as the brands, one
                                    // per brand.
                                    postOrders.forEachIndexed { index, _ ->
                                        postOrders[index].orderID=t.result.orderId[index]
                                        postOrders[index].addressID=conOrderData.AddressId.toInt()
                                    }
                                    val intent = Intent().apply {
                                        putExtra("OrderIds", t.result.orderId as java.io.Serializable)
                                        // Group-buy orders pay the local discounted total minus
                                        // discountAmount, not the amount the server returned.
                                        putExtra("Amount", allTotalSum - discountAmount)
                                        putExtra("CartId", intlist as java.io.Serializable)
                                        putExtra("orderProductBean", postOrders as Serializable)
                                        setClass(this@OrderConfirmationActivity, OrderPayActivity::class.java)
                                    }
                                    ActivityUtils.startActivity(intent)
                                } else {
                                    // On failure the server message is both the toast text and the
                                    // key for telling the unpaid-order case apart.
                                    val str = t.msg as String
                                    // The server reports an existing unpaid group-buy order. If
                                    // this screen made that order earlier, payment reopens with
                                    // the saved ids. Otherwise nothing further happens beyond
                                    // hiding progress in onComplete.
                                    if (TextUtils.equals("已经存在未支付的拼团订单", str)) {
                                        if (lastOrderPrice != 0.0) {
                                            // Uses the ids saved at the last successful reply,
                                            // paired with postOrders by position as above.
                                            postOrders.forEachIndexed { index, _ ->
                                                postOrders[index].orderID=lastOrderId[index]
                                                postOrders[index].addressID=conOrderData.AddressId.toInt()
                                            }
                                            val intent = Intent().apply {
                                                putExtra("OrderIds", lastOrderId as java.io.Serializable)
                                                putExtra("Amount", allTotalSum)
                                                // Passes an empty CartId list here, where the
                                                // success paths pass the collected product ids.
                                                putExtra("CartId", ArrayList<Int>() as java.io.Serializable)
                                                putExtra("orderProductBean", postOrders as Serializable)
                                                setClass(this@OrderConfirmationActivity, OrderPayActivity::class.java)
                                            }
                                            ActivityUtils.startActivity(intent)
                                        }
                                    } else ToastUtils.showLong(str)
                                }
                            }

                            override fun onError(e: Throwable) {
                                LogUtils.i("addOrder" + e.message)
                                hideProgress()
                                ToastUtils.showLong("网络异常")
                            }
                        })
            }
        }
    }

    private fun initData() {

              // -1.0 is the default when the extra is absent, and it selects normal-order mode
              // everywhere.
              dBDiscount=intent.getDoubleExtra("GBDiscount",-1.0)
              discountAmount = intent.getDoubleExtra("discountAmount", 0.0)
              // Every element must be a ProductBean.ResultBean. The casts below throw
              // ClassCastException for anything else.
              val tempList: ArrayList<MultiItemEntity> = intent.getSerializableExtra("productData") as ArrayList<MultiItemEntity>

              tempList.forEach {
                  var totalCount = 0
                  var totalSum = 0.0
                  var data = it as ProductBean.ResultBean
                  // Adds each product as a sub-item and keeps running totals. Only the last
                  // product of a brand gets isTotal and the brand subtotal, e.g. 2 × 10.0 and 1 ×
                  // 5.0 give totalCount 3 and totalSum 25.0 on the second product.
                  val adapterList = data.products.mapIndexed { index, productsBean ->
                      totalCount += productsBean.number
                      totalSum = totalSum + productsBean.price * productsBean.number
                      if (index + 1 == data.products.size) {
                          productsBean.isTotal = true
                          productsBean.totalCount = totalCount
                          productsBean.totalSum = totalSum
                      }
                      data.addSubItem(productsBean)
                  }
                  // Adds this brand's subtotal before any discount. Two brands of 80.0 and 40.0
                  // give 120.0.
                  allTotalSum += totalSum
              }
        //传到服务器端创建订单的数据
        tempList.forEach {
            // One order bean per brand. Its addressID here is still the -1 start value and is
            // replaced at submit time.
            val orderProductBean = OrderListBean.ResultBean()
            orderProductBean.addressID=addressId
            // The stored userId must be numeric, otherwise toInt throws.
            orderProductBean.userID=SPUtils.getInstance().getString("userId").toInt()
            orderProductBean.orderType=1
            orderProductBean.orderStatus=1
            orderProductBean.isComment=0
            orderProductBean.orderDetials=ArrayList()
            val data = it as ProductBean.ResultBean
            orderProductBean.brandName=data.brandName
            var totalCount = 0
            var totalSum = 0.0
            // Repeats the subtotal pass so the last product's totals are set again before being
            // copied into its detail bean. Every product still gets its own detail bean.
            data.products.mapIndexed { index, productsBean ->
                totalCount += productsBean.number
                totalSum += productsBean.price * productsBean.number
                if (index + 1 == data.products.size) {
                    productsBean.isTotal = true
                    productsBean.totalCount = totalCount
                    productsBean.totalSum = totalSum
                }
                val orderDetialsBean = OrderListBean.ResultBean.OrderDetialsBean()
                orderDetialsBean.id=productsBean.id
                orderDetialsBean.userID=SPUtils.getInstance().getString("userId").toInt()
                orderDetialsBean.productID=productsBean.productId
                orderDetialsBean.productName=productsBean.productName
                orderDetialsBean.productImg=productsBean.productImage
                orderDetialsBean.totalCount=productsBean.totalCount
                orderDetialsBean.totalSum=productsBean.totalSum
                orderDetialsBean.isTotal=productsBean.isTotal
                orderDetialsBean.amount=productsBean.totalSum
                orderDetialsBean.quantity=productsBean.totalCount
                orderDetialsBean.parentPrice=productsBean.totalSum
                // Group-buy details are marked with parentOrderType 99 and carry the discount
                // factor.
                if(dBDiscount !=-1.0){
                    orderDetialsBean.parentOrderType=99
                    orderDetialsBean.parentPrice=productsBean.totalSum
                    orderDetialsBean.dBDiscount=dBDiscount
                }
                orderDetialsBean.pparas=ArrayList<OrderListBean.ResultBean.OrderDetialsBean.PparasBean>()
                if(productsBean.productParases!=null){
                    var pparasBean: OrderListBean.ResultBean.OrderDetialsBean.PparasBean = OrderListBean.ResultBean.OrderDetialsBean.PparasBean()
                    // Names alternate parent/value by position. Each pair fills its own bean.
                    productsBean.productParases.forEachIndexed { index, productParasesBean ->
                        if(index%2==0){
                            if(index>0){
                                orderDetialsBean.pparas.add(pparasBean)
                                pparasBean = OrderListBean.ResultBean.OrderDetialsBean.PparasBean()
                            }
                            pparasBean.parentName=productParasesBean.name
                        }else{
                            pparasBean.paras=productParasesBean.name
                        }
                    }
                    // Adds the last pair, which the loop never stores. A non-null but empty
                    // parameter list still adds one empty bean.
                    orderDetialsBean.pparas.add(pparasBean)
                }
                orderProductBean.orderDetials.add(orderDetialsBean)
            }
            // itemCount is the number of detail beans, sent as a string.
            orderProductBean.itemCount=orderProductBean.orderDetials.size.toString()
            postOrders.add(orderProductBean)
        }
        // Refills the adapter's list in place, then expands and notifies so the new sub-items are
        // drawn.
        dataList.clear()
        dataList.addAll(tempList)
        orderConfirmationAdapter.expandAll()
        orderConfirmationAdapter.notifyDataSetChanged()
        //拼团码（拼购订单的时候使用）
        groupBuyingCode = intent.getStringExtra("groupbuyingCode")
        // Discounts the grand total after all brands are summed, e.g. 120.0 × 0.8 = 96.0.
        if (dBDiscount !=-1.0) {
            //合计金额打折
            allTotalSum *= dBDiscount
        }
        // Shows the total minus discountAmount with two decimals. With 120.0 and 10.0 this reads
        // "￥110.00". The display subtracts discountAmount.
        UI_countAmount.text = "￥" + java.lang.String.format("%.2f", allTotalSum - discountAmount)
        UI_AddressAdd.setOnClickListener {
            //新建地址
            var bundle=Bundle()
            // AddressEditType 1 opens the editor for a new address. When it closes, onStart
            // refreshes the default address.
            bundle.putInt("AddressEditType", 1)
            ActivityUtils.startActivity(bundle,AddressEditActivity::class.java)
        }

        UI_AddressDefault.setOnClickListener {
            // Stops onStart from overwriting the chosen address with the default when this screen
            // comes back.
            netRefreshAddress=false
            // Request code 100 is matched in onActivityResult together with result code 200.
            ActivityUtils.startActivityForResult(this, AddressListActivity::class.java, 100)
          }
         }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts only request 100 with result 200. Any other result keeps the current address and
        // addressId.
        if(requestCode==100&&resultCode==200){
            if (data != null) {
                // The result intent must carry an AddressDefaultBean.ResultBean under
                // "addressBean", otherwise the cast fails.
                val addressBean = data.getSerializableExtra("addressBean") as AddressDefaultBean.ResultBean
                addressId=addressBean.id
                UI_Consignee.text=addressBean.consignee
                UI_Mobile.text=addressBean.mobile
                UI_TagName.text=addressBean.tagName
                UI_DistrictName.text=addressBean.provinceName+" "+addressBean.cityName+" "+ addressBean.districtName
                UI_AddressDetail.text=addressBean.addressDetail
                UI_Consignee.text=addressBean.consignee
                if(addressBean.isDefault){
                    UI_SelectTag.visibility=View.VISIBLE
                }else{
                    UI_SelectTag.visibility=View.GONE
                }
                UI_AddressAdd.visibility= View.GONE
                UI_AddressDefault.visibility= View.VISIBLE
            }
        }
    }

    private fun refreshAddress() {
        // Skipped once the user has picked from the address list, because netRefreshAddress never
        // becomes true again.
        if(netRefreshAddress){
            showProgress()
            RetrofitManager.getInstance().apiService().getDefaultAddress().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<AddressDefaultBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: AddressDefaultBean) {
                            // A reply with success false changes nothing. Progress is hidden only
                            // through onCompleted.
                            if (model.success){
                                // A successful reply with no result means the user has no default
                                // address, so the add-address prompt is shown and submit stays
                                // blocked.
                                if(model.result!=null){
                                    UI_Consignee.text=model.result.consignee
                                    UI_Mobile.text=model.result.mobile
                                    UI_TagName.text=model.result.tagName
                                    UI_DistrictName.text=model.result.provinceName+" "+model.result.cityName+" "+ model.result.districtName
                                    UI_AddressDetail.text=model.result.addressDetail
                                    UI_Consignee.text=model.result.consignee
                                    // Keeps addressId in sync with the shown address, since submit
                                    // sends addressId and not what is on screen.
                                    addressId=model.result.id
                                    if(model.result.isDefault){
                                        UI_SelectTag.visibility=View.VISIBLE
                                    }else{
                                        UI_SelectTag.visibility=View.GONE
                                    }
                                    UI_AddressAdd.visibility= View.GONE
                                    UI_AddressDefault.visibility= View.VISIBLE
                                    isHaveAddress = true
                                }else{
                                    isHaveAddress = false
                                    UI_AddressAdd.visibility= View.VISIBLE
                                    UI_AddressDefault.visibility= View.GONE
                                }
                            }
                        }
                    })
        }
    }
}
