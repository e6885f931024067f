/*
 * Checks out a "buy now" order and pays it under Robolectric against an ImapicServer logged in as
 * user 1. checkout builds the intent that the product screen would hand over, confirms it at the
 * default address, and returns the pay screen's intent; each test then works from that intent. The
 * payment result comes from the flags set on each StandInPayment class: unpaid by default and set
 * to paid in one test, so @After puts both back. A paid order moves to status 2 only when the form
 * POST to paynotify names its tradeNo. After that the server refuses a second payment.
 */
package com.pelbenor.imapic.store

import android.content.Intent
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.ui.my.OrderDetailActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.pelbenor.imapic.ui.store.OrderConfirmationActivity
import com.pelbenor.imapic.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Check out (OrderConfirmationActivity) and pay (OrderPayActivity) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class CheckoutAndPayTest {
    /**
     * Set before each test; tradeOf and the address test read and change its store.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = serverLoggedInAs(1)
    }

    @After
    fun unpay() {
        // setPaid is called on the class, so a flag left at true would carry into the next test's
        // payment.
        com.alipay.sdk.app.StandInPayment.setPaid(false)
        com.tencent.mm.opensdk.openapi.StandInPayment.setPaid(false)
    }

    /** What "buy now" on a product hands to the confirmation screen: one brand, one product, its chosen spec. */
    private fun buyNow(productId: Int, paraId: Int, number: Int) = Intent().putExtra("productData", arrayListOf(ProductBean.ResultBean().apply {
        brandId = 1; brandName = "木言"
        products.add(ProductBean.ResultBean.ProductsBean().apply {
            this.productId = productId; this.number = number; price = 1.0; productName = "实木五斗柜"; productImage = "img/product-3.png"
            productParases = arrayListOf(ProductBean.ResultBean.ProductsBean.ProductParasesBean().apply { id = paraId; name = "胡桃" })
        })
    }))

    /** Confirms an order of two chests in walnut at the default address and returns the pay screen it opens. */
    private fun checkout(): Intent {
        // The intent is built without a component; setClass points it at OrderConfirmationActivity
        // before Robolectric starts it.
        val confirm = Robolectric.buildActivity(OrderConfirmationActivity::class.java, buyNow(3, 302, 2).setClass(org.robolectric.RuntimeEnvironment.getApplication(), OrderConfirmationActivity::class.java)).setup().get()
        waitUntil { confirm.findViewById<TextView>(R.id.UI_Consignee).text.isNotEmpty() }
        // The consignee shown is that of user 1's default address.
        assertEquals("林小姐", confirm.findViewById<TextView>(R.id.UI_Consignee).text.toString())
        confirm.findViewById<android.view.View>(R.id.UI_SubmitOrder).performClick()
        var next: Intent? = null
        // Polls until the submit's answer starts the next screen, keeping its intent.
        waitUntil { shadowOf(confirm).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * Throws NoSuchElementException when no order has this orderID.
     */
    private fun tradeOf(orderId: Int) = server.store.table("orders").first { it["orderID"].asInt == orderId }

    @Test
    fun checkoutMakesAnUnpaidOrderAndAlipayStandInAnswersUnpaid() {
        val payIntent = checkout()
        assertEquals(OrderPayActivity::class.java.name, payIntent.component!!.className)
        // single() requires the checkout to have made exactly one order.
        val orderId = payIntent.getIntegerArrayListExtra("OrderIds")!!.single()
        // 2199 + 200 for walnut, twice: the price comes from the catalogue; less 200 (满3000减200, the chest is in the offer)
        assertEquals(4598.0, payIntent.getDoubleExtra("Amount", 0.0), 0.001)
        // Status 1 is the unpaid state a new order starts in.
        assertEquals(1, tradeOf(orderId)["orderStatus"].asInt)

        val pay = Robolectric.buildActivity(OrderPayActivity::class.java, payIntent).setup().get()
        assertEquals("支付￥4598.00", pay.findViewById<TextView>(R.id.UI_PaySubmit).text.toString())
        pay.findViewById<android.view.View>(R.id.UI_PaySubmit).performClick()
        // With the flag unpaid, the payment comes back cancelled: the toast shows, the screen
        // stays open and the order stays unpaid.
        waitUntil { ShadowToast.getTextOfLatestToast() == "用户中途取消" }
        assertFalse(pay.isFinishing)
        assertEquals(1, tradeOf(orderId)["orderStatus"].asInt)
    }

    @Test
    fun paidByAlipayTheOrderShowsPaidOnceAlipayNotifiesTheServer() {
        val payIntent = checkout()
        val orderId = payIntent.getIntegerArrayListExtra("OrderIds")!!.single()
        // Set before the pay screen is built, so this payment succeeds.
        com.alipay.sdk.app.StandInPayment.setPaid(true)
        val pay = Robolectric.buildActivity(OrderPayActivity::class.java, payIntent).setup().get()
        pay.findViewById<android.view.View>(R.id.UI_PaySubmit).performClick()
        // A successful payment closes the pay screen.
        waitUntil { pay.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())

        // Alipay's asynchronous notice to the shop's server, for the trade the pay request opened
        val trade = tradeOf(orderId)["tradeNo"].asString
        val c = URL(server.baseUrl + "box/api/order/paynotify").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("out_trade_no=$trade&trade_status=TRADE_SUCCESS".toByteArray()) }
        // The server's reply body contains "true" when it accepts the notice.
        assertTrue(c.inputStream.bufferedReader().readText().contains("true"))

        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("OrderIds", arrayListOf(orderId))).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.UI_OrderStateName).text.isNotEmpty() }
        // The detail screen reads the order after the notice, so it shows the paid order's state.
        assertEquals("交易进行中", detail.findViewById<TextView>(R.id.UI_OrderStateName).text.toString())

        // A pay screen still open for the paid order: WeChat is refused by the server
        val again = Robolectric.buildActivity(OrderPayActivity::class.java, payIntent).setup().get()
        // Switches the method to WeChat before paying again.
        again.findViewById<android.view.View>(R.id.UI_WXPay).performClick()
        again.findViewById<android.view.View>(R.id.UI_PaySubmit).performClick()
        // The server refuses a second payment for a paid order; the app shows its network error
        // toast and stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络异常" }
        assertFalse(again.isFinishing)
        // Status 2 is what the payment notice left on the order.
        assertEquals(2, tradeOf(orderId)["orderStatus"].asInt)
    }

    @Test
    fun withoutAnAddressTheOrderIsNotSent() {
        // With no address for anyone, the confirmation screen has no default to load.
        server.store.table("addresses").clear()
        val confirm = Robolectric.buildActivity(OrderConfirmationActivity::class.java, buyNow(3, 301, 1).setClass(org.robolectric.RuntimeEnvironment.getApplication(), OrderConfirmationActivity::class.java)).setup().get()
        // Waits for the add-address prompt, which the screen shows in place of a consignee.
        waitUntil { !confirm.isFinishing && confirm.findViewById<android.view.View>(R.id.UI_AddressAdd).visibility == android.view.View.VISIBLE }
        confirm.findViewById<android.view.View>(R.id.UI_SubmitOrder).performClick()
        assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast())
        // The orders table keeps its two rows, so the submit created no order.
        assertEquals(2, server.store.table("orders").size)
    }
}
