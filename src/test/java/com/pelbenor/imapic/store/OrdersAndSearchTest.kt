/*
 * Under Robolectric, for user 1, cancels unpaid order 2 from my orders and checks its status in
 * the server store, then searches products by name and waits for the two matches.
 */
package com.pelbenor.imapic.store

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.ui.my.OrderActivity
import com.pelbenor.imapic.ui.store.SearchProductActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** My orders (cancel an unpaid one) and a product search by name. */
@RunWith(RobolectricTestRunner::class)
class OrdersAndSearchTest {
    /**
     * Set before each test; the cancel test reads its orders table.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = serverLoggedInAs(1)
    }

    @Test
    fun anUnpaidOrderIsCancelledFromMyOrders() {
        val screen = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_MyOrderList)
        // newest first: order 2 (unpaid) is its header and one product row
        waitUntil { list.adapter!!.itemCount >= 4 && list.findViewHolderForAdapterPosition(1) != null }
        // On an unpaid order the left button cancels it, which sets status 4.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.UI_OrderLeft).performClick()
        waitUntil { server.store.table("orders").first { it["orderID"].asInt == 2 }["orderStatus"].asInt == 4 }
    }

    @Test
    fun aSearchByNameListsTheMatchingProducts() {
        // The search term goes in as the ProductName extra, and the screen searches with it on
        // start.
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchProductActivity::class.java).putExtra("ProductName", "沙发")
        val screen = Robolectric.buildActivity(SearchProductActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_SearchProduct)
        // Two products match the name.
        waitUntil { (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size == 2 }
    }
}
