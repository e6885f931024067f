/*
 * Drives my orders under Robolectric for user 1 through one order's life. Order 2 is first set to
 * paid directly in the store, then confirmed received. Order 1, already received, is rated with
 * text on only one of its two products, and is then deleted. Each tap is checked against the
 * orders and productComments tables, so the steps must run in this order.
 */
package com.pelbenor.imapic.store

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.ui.my.OrderActivity
import com.pelbenor.imapic.ui.store.MultiProductCommentActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** My orders: a paid order is confirmed received, a received one is rated (not with no text; one of its two products) and then deleted. */
@RunWith(RobolectricTestRunner::class)
class OrderReceiveRateDeleteTest {
    /**
     * Set before each test; order() and the comment counts read its store.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = serverLoggedInAs(1)
    }

    /**
     * firstOrNull, so a deleted order reads as null.
     */
    private fun order(id: Int) = server.store.table("orders").firstOrNull { it["orderID"].asInt == id }

    @Test
    fun aPaidOrderIsReceivedAReceivedOneRatedAndDeleted() {
        // The row is changed in the store before the screen loads, so the list shows order 2 as
        // paid.
        order(2)!!.addProperty("orderStatus", 2) // paid, as the payment notice leaves it
        val screen = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_MyOrderList)
        // newest first: order 2's header and product, then order 1's header and two products
        waitUntil { (list.adapter as BaseQuickAdapter<*, *>).data.size == 5 }
        // Row 1 is order 2's product; its submit button on a paid order confirms receipt, which
        // sets status 3.
        list.itemAt(1).findViewById<View>(R.id.UI_OrderSubmit).performClick()
        waitUntil { order(2)!!["orderStatus"].asInt == 3 }

        // Row 4 is order 1's second product; on a received order the same button opens the rating
        // screen.
        list.itemAt(4).findViewById<View>(R.id.UI_OrderSubmit).performClick()
        val rate = openScreen(MultiProductCommentActivity::class.java, nextStarted()!!)
        rate.findViewById<View>(R.id.UI_Next).performClick()
        // Next with no text anywhere is refused with this toast.
        assertEquals("至少评价一个商品", ShadowToast.getTextOfLatestToast())
        // Only the first product, product 2, gets text; product 6 stays empty.
        rate.findViewById<RecyclerView>(R.id.UI_RecyclerView).itemAt(0).findViewById<EditText>(R.id.UI_ProductEdit).setText("做工扎实，暖光很舒服。")
        rate.findViewById<View>(R.id.UI_Next).performClick()
        waitUntil { rate.isFinishing }
        assertEquals(1, server.store.table("productComments").count { it["content"].asString == "做工扎实，暖光很舒服。" && it["productId"].asInt == 2 })
        // The product left without text gets no comment row.
        assertEquals(0, server.store.table("productComments").count { it["productId"].asInt == 6 })
        // The order is marked commented once the rating is sent.
        assertEquals(1, order(1)!!["isComment"].asInt)

        // On a received order the left button deletes it, and its row leaves the table.
        list.itemAt(4).findViewById<View>(R.id.UI_OrderLeft).performClick()
        waitUntil { order(1) == null }
    }
}
